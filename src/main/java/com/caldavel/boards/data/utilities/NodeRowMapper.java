/*
 * Copies one result-set row into a Node, or a subclass of it, by matching bean properties to
 * columns through the property-to-column map it is given. For each mapped property it reads the
 * column, as a Timestamp when the column is listed as a timestamp, and calls the setter only when
 * the value is non-null. A failing setter or an introspection failure is logged, not thrown, so
 * that property keeps its default. The static method lets typed mappers fill their own node
 * subclasses with the same logic.
 */
package com.caldavel.boards.data.utilities;

import com.caldavel.boards.common.model.Node;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.jdbc.core.RowMapper;

public class NodeRowMapper implements RowMapper<Node>
{
	private HashMap<String,String> columnMap = null;
	
	public NodeRowMapper(HashMap<String,String> columnMap)
	{
		this.columnMap = columnMap;
	}
	
	@Override
	public Node mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		Node thisNode = new Node();
		
		return extractRowDataIntoNode(thisNode, rs, rowNum, columnMap);
	}
	
	/**
	 * Returns the same instance it was given, so callers can pass a subclass and get it back
	 * typed.
	 */
	public static<T extends Node> T extractRowDataIntoNode(T thisNode, ResultSet rs, int rowNum, HashMap<String,String> columnMap) throws SQLException
	{
		String cls = "RowMapper<Node>";
		String func = "mapRow";

		Logger log = Logger.getLogger("RowMapper<Node>");
		
		try {
            BeanInfo beanInfo = Introspector.getBeanInfo(thisNode.getClass());
			
            //Cycle through Node Properties
			for (PropertyDescriptor propDesc : beanInfo.getPropertyDescriptors())
			{
				String propName = propDesc.getName();//Needed in the catch blocks
				
	            try { 
	    			// A column named in the map but not in the query makes the getter throw
	    			// SQLException, which this method does not catch.
	    			if ( columnMap.containsKey(propName) )//Only look at the ones which can be written to the db
	    			{
	    				String colId = columnMap.get(propName);
	
	    				Object dbValue;
	    				if ( SQL.Activities.Node.TIMESTAMP_COLUMN_IDS.contains(colId) )
		    				dbValue = rs.getTimestamp(colId);
	    				else
	    					dbValue = rs.getObject(colId);
	    				
		    			if ( dbValue != null )
		    			{
		                	Method writeMethod = propDesc.getWriteMethod();
		                	if ( writeMethod != null )	writeMethod.invoke(thisNode, dbValue);
		    			}
	    			}
	           
	            } catch (IllegalArgumentException e) {
	                log.logp(Level.SEVERE, cls, func, "Property: " + propName + ". " + "IllegalArgumentException: " + e.getLocalizedMessage(), e);
	            } catch (IllegalAccessException e) {
	      		    log.logp(Level.SEVERE, cls, func, "Property: " + propName + ". " + "IllegalAccessException: " + e.getLocalizedMessage(), e);
	            } catch (InvocationTargetException e) {
	      		    log.logp(Level.SEVERE, cls, func, "Property: " + propName + ". " + "InvocationTargetException: " + e.getLocalizedMessage(), e);
	            }
			}
            
		} catch (IntrospectionException e) {

			log.logp(Level.SEVERE, cls, func, e.getLocalizedMessage(), e);

		}
		
		thisNode.setChangedProperties(null);//Reset change tracking after loading from the db
		
		return thisNode;
	}
}
