/*
 * Extends the activity service so that its overridden node create and update calls serialize
 * through ActivityNodeSerializerContentFix. Those calls wrap every non-client failure in
 * ClientServicesException. Two extra operations are added. One moves a node by rewriting the Atom
 * move URL into the HTML post form endpoint, which needs a caller-supplied nonce. The other reads
 * an activity's full member list by paging its ACL feed 100 entries at a time.
 */
package com.caldavel.boards.data.sbt;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.CommonConstants;
import com.ibm.sbt.services.client.base.NamedUrlPart;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.activities.ActivityNode;
import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.activities.ActivityUrls;
import com.ibm.sbt.services.client.connections.activities.serializers.ActivityNodeSerializer;
import com.ibm.sbt.services.client.connections.common.Member;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityServiceFixed extends ActivityService
{
	private static final long serialVersionUID = 1L;

	public ActivityServiceFixed(Endpoint endpoint)
	{
		super( endpoint );
	}

	
	/**
	 * Posts the node as an Atom entry, or with multipart headers when it has attachments. It
	 * requires 201 Created, then refreshes the passed node from the response.
	 */
	protected ActivityNode createActivityNodeEntity( String requestUrl,
													 ActivityNode activityNode,
													 Map<String, String> parameters )
															 throws ClientServicesException {
		
		try {
			
			final ActivityNodeSerializer serializer = new ActivityNodeSerializerContentFix(activityNode);

			Map<String,String> headers = ((activityNode.hasAttachments()) ? getMultipartHeaders() : getAtomHeaders());
			Response response = createData( requestUrl, parameters, headers, serializer.generateCreate() );
			checkResponseCode( response, CommonConstants.HTTPCode.CREATED );
			return updateActivityNodeEntityData( activityNode, response );
			
		} catch (ClientServicesException cse) {
			// Rethrown as it is, so the generic handler below does not wrap it a second time.
			throw cse;
		} catch (Exception exception) {
			// Any other failure, such as serialization or I/O, reaches callers as the one checked
			// exception type.
			throw new ClientServicesException(exception);
		}
	}

	
	
	/**
	 * Sends a multipart body with the Atom entry first, in a part named "activityNode", then the
	 * file in a part named by fileName with the given MIME type.
	 */
	protected ActivityNode createActivityNodeEntity( String requestUrl,
													ActivityNode activityNode,
													String fileName,
													InputStream content,
													String mimeType,
													Map<String, String> parameters ) throws ClientServicesException
	{
		try{
			ActivityNodeSerializer serializer = new ActivityNodeSerializerContentFix( activityNode );
			List<ClientService.ContentPart> contentParts = new ArrayList<ClientService.ContentPart>();
			contentParts.add( new ClientService.ContentPart("activityNode", serializer.generateCreate(),"application/atom+xml") );
			contentParts.add( new ClientService.ContentPart(fileName, content, fileName, mimeType) );
			Response response = createData( requestUrl, parameters, getMultipartHeaders(), contentParts );
			checkResponseCode( response, CommonConstants.HTTPCode.CREATED );
			return updateActivityNodeEntityData( activityNode, response );
		}
		catch ( ClientServicesException cse )
		{
			throw cse;
		}
		catch ( Exception exception )
		{
			throw new ClientServicesException( exception );
		}
	}
	
	
	
	
	
	protected void updateActivityNodeEntity( String requestUrl, ActivityNode activityNode, Map<String, String> parameters, CommonConstants.HTTPCode code ) throws ClientServicesException
	{
		try
		{
			ActivityNodeSerializer serializer = new ActivityNodeSerializerContentFix( activityNode );
			Map<String,String> headers= ( (activityNode.hasAttachments()) ? getMultipartHeaders() : getAtomHeaders() );
			// The node UUID is passed alongside the update body. The expected status comes from
			// the caller, and nothing is read back into the node.
			Response response = putData(requestUrl, parameters, headers, serializer.generateUpdate(), activityNode.getActivityNodeUuid());
			checkResponseCode(response, code);
		}
		catch ( ClientServicesException cse )
		{
			throw cse;
		}
		catch ( Exception exception )
		{
			throw new ClientServicesException( exception );
		}
	}
	
	
	
	/**
	 * Move a node from one location to another
	 * 
	 * @param nodeUuid
	 * @param destinationUuid
	 * @param parameters
	 * @param nonce - sent as the X-Update-Nonce header
	 * @throws ClientServicesException
	 */
	public ActivityNode moveNodeByUI( String nodeUuid, String destinationUuid, Map<String, String> parameters, String nonce ) throws ClientServicesException
	{
		// Starts from the standard Atom move URL. The replacements below retarget its path and
		// parameter names, so "activityNodeUuid=X" becomes "uuid=X" and "destNodeUuid=Y" becomes
		// "targetUuid=Y".
		String requestUrl = ActivityUrls.MOVE_NODE.format(this, new NamedUrlPart[]{ActivityUrls.activityNodePart(nodeUuid), ActivityUrls.destinationPart(destinationUuid)});
		requestUrl = requestUrl.replace("/atom2/moveEntry", "/html/post/moveEntry");
		requestUrl = requestUrl.replace("activityNodeUuid=", "uuid=");
		requestUrl = requestUrl.replace("destNodeUuid=", "targetUuid=");
		Map<String,String> headers= getAtomHeaders();
		// Added to the map returned by getAtomHeaders before the request is sent.
		headers.put("X-Update-Nonce", nonce);
		// No body is posted. Success here is 200 OK rather than 201, and the response is parsed as
		// a single node entry.
		Response response = createData(requestUrl, parameters, headers, null, null);
		checkResponseCode( response, CommonConstants.HTTPCode.OK );
		return getActivityNodeFeedHandler(false).createEntity(response);
	}

	
	
	
	/**
	 * getAllMembers of an Activity. Carries out multiple web service invocations if > 100 results are to be returned.
	 * 
	 * @param activityUuid
	 */
	public List<Member> getAllMembers(String activityUuid) throws ClientServicesException {


		final int MAX_PAGE_SIZE = 100;
		final List<Member> members = new ArrayList<Member>();
		final Map<String,String> parameters = new HashMap<String, String>();
		// The same map is reused for every page request, so the page size stays at 100 throughout.
		parameters.put("ps", String.valueOf(MAX_PAGE_SIZE));

		
		final String requestUrl = ActivityUrls.ACTIVITY_ACL.format(this, new NamedUrlPart[]{ActivityUrls.activityPart(activityUuid)});
		
		// carry out a request to determine, how many pages are to be handled
		int numResults, pages;
		// The first call sends no page parameter. It supplies page one's members and the total
		// count.
		EntityList<Member> firstRequest = this.getMemberEntityList(requestUrl, parameters);
		members.addAll(firstRequest);
		numResults = firstRequest.getTotalResults();
		// With 250 results, (250+99)/100 gives 3, so the loop fetches pages 2 and 3. With 100
		// results it gives 1, and with 0 it gives 0, so the loop is skipped.
		pages = (numResults+MAX_PAGE_SIZE-1)/MAX_PAGE_SIZE;  // round-up calculation

		for (int requestPage=2; requestPage<=pages; requestPage++) {
			// Overwrites the previous page number in the shared map.
			parameters.put("page", ""+requestPage);
			members.addAll(this.getMemberEntityList(requestUrl, parameters));
		}
		return members;
	}
	
	

}
