/*
 * Serializes an activity node to Atom XML as the parent serializer does, except that the summary
 * and content elements carry a type attribute set from the node's content type.
 */
package com.caldavel.boards.data.sbt;

import com.ibm.sbt.services.client.connections.activities.ActivityNode;
import com.ibm.sbt.services.client.connections.activities.serializers.ActivityNodeSerializer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class ActivityNodeSerializerContentFix extends ActivityNodeSerializer
{

	public ActivityNodeSerializerContentFix(ActivityNode activityNode)
	{
		super(activityNode);
	}

	
	protected Element summary() {
		
		// The summary takes its type from the content type too, so both elements always declare
		// the same type.
		return textElement("summary", entity.getSummary(), new Attr[]{attribute("type", entity.getContentType())});
		
	}

	
	protected Element content() {
		
		return textElement("content", entity.getContent(), new Attr[]{attribute("type", entity.getContentType())});
		
	}

}
