/*
 * Node service contract in which every method takes one request object and returns its matching
 * response type. The operations cover reading a single node or the trash, creating, editing,
 * archiving, reading changes, and fetching community info.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.ArchiveNodeRequest;
import com.caldavel.boards.common.events.request.CreateNodeRequest;
import com.caldavel.boards.common.events.request.EditRequest;
import com.caldavel.boards.common.events.request.GetChangesRequest;
import com.caldavel.boards.common.events.request.GetCommunityInfoRequest;
import com.caldavel.boards.common.events.request.GetNodeRequest;
import com.caldavel.boards.common.events.request.GetNodesRequest;
import com.caldavel.boards.common.events.response.ArchiveNodeResponse;
import com.caldavel.boards.common.events.response.CreateNodeResponse;
import com.caldavel.boards.common.events.response.EditResponse;
import com.caldavel.boards.common.events.response.GetChangesResponse;
import com.caldavel.boards.common.events.response.GetCommunityInfoResponse;
import com.caldavel.boards.common.events.response.GetNodeResponse;
import com.caldavel.boards.common.events.response.GetNodesResponse;

public interface NodeServiceInterface extends ServiceInterface {

	public GetNodeResponse getNode(GetNodeRequest getNodeRequest);
	
	/**
	 * The trash listing reuses the general GetNodesRequest and GetNodesResponse types rather than
	 * trash-specific ones.
	 */
	public GetNodesResponse getTrashNodes(GetNodesRequest getNodesRequest);
	
	public CreateNodeResponse createNode(CreateNodeRequest createNodeRequest);
	
	/**
	 * Unlike the other methods, its request and response types carry no Node prefix: they are
	 * EditRequest and EditResponse.
	 */
	public EditResponse editNodes(EditRequest editRequest);
	
	public ArchiveNodeResponse archiveNode(ArchiveNodeRequest archiveNodeRequest);
	
	public GetChangesResponse getChanges(GetChangesRequest getChangesRequest);
	
	public GetCommunityInfoResponse getCommunityInfo(GetCommunityInfoRequest getCommunityInfoRequest);
}
