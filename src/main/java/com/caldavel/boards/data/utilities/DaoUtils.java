/*
 * Turns Node beans into rows of the ACTIVITIES.OA_NODE table and back, and runs the batched or
 * paged JDBC calls that move them. init() builds the column list, the insert statement and the row
 * mappers from one property-to-column map, and every other method reads that map, so init() must
 * run before any of them. Reflection over bean properties decides which values are present, which
 * get defaults and which become SQL parameters. The insert and update methods stamp audit fields
 * on the nodes before binding each one as a named parameter source.
 */
package com.caldavel.boards.data.utilities;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.ToDoListNode;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.dao.impl.AbstractBaseDaoImpl;
import com.caldavel.boards.data.dao.impl.ConfigDaoImpl;
import com.caldavel.boards.data.model.DaoNode;
import com.caldavel.boards.data.model.NodeFamily;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Component;

/**
 * As a Spring component this is one shared instance, so the SQL strings and mappers built in
 * init() are set once and reused by every caller.
 */
@Component
public class DaoUtils extends AbstractBaseDaoImpl {

	@Autowired
	ConfigDaoImpl configDao;

	@Autowired
	UserDao userDao;
	
	/**
	 * Named parameters here are bean property names, so BeanPropertySqlParameterSource can bind
	 * any Node straight into this statement.
	 */
	public String NODE_INSERT_SQL;
	/**
	 * Comma-separated list of node-prefixed column names, so queries can use it where the node
	 * table is aliased as node.
	 */
	public String NODE_COLUMS_SQL;
	public RowMapper<Node> NODE_MAPPER;
	public RowMapper<BoardNode> BOARD_NODE_MAPPER;
	public RowMapper<ToDoListNode> TODO_LIST_NODE_MAPPER;
	/**
	 * Keys are Node property names and values are column names; this map decides which properties
	 * are read from or written to the database.
	 */
	public HashMap<String,String> COLUMN_PROPERTY_NAME_MAP;
	
	/**
	 * Runs after injection because the map depends on configDao's connection version; until then
	 * every SQL string and mapper field is null.
	 */
	@PostConstruct
	public void init()
	{

		COLUMN_PROPERTY_NAME_MAP = DaoNode.getNodeColumnsInfo(configDao.getConnVersion());

		NODE_MAPPER = new NodeRowMapper(COLUMN_PROPERTY_NAME_MAP);
		
		// Fills the shared node columns, then also reads three aggregate counts that only some
		// queries return.
		BOARD_NODE_MAPPER = new RowMapper<BoardNode>() {
			@Override
			public BoardNode mapRow(ResultSet rs, int rowNum) throws SQLException {

				BoardNode thisNode = new BoardNode();
				thisNode = NodeRowMapper.extractRowDataIntoNode(thisNode, rs, rowNum, COLUMN_PROPERTY_NAME_MAP);

				// If a count column is not in the result set, getInt throws and the remaining
				// counts stay unset, so this mapper also works on queries without those
				// aggregates.
				try {
					Integer numTasksCompleted = rs.getInt("numTasksCompleted");
					thisNode.setNumTasksCompleted(numTasksCompleted);

					Integer numTasksOverdue = rs.getInt("numTasksOverdue");
					thisNode.setNumTasksOverdue(numTasksOverdue);
					
					Integer numTasks = rs.getInt("numTasks");
					thisNode.setNumTasks(numTasks);
				} catch (SQLException e) { }

				return thisNode;
			}
		};

		TODO_LIST_NODE_MAPPER = new RowMapper<ToDoListNode>() {
			@Override
			public ToDoListNode mapRow(ResultSet rs, int rowNum) throws SQLException {

				ToDoListNode thisNode = new ToDoListNode();
				thisNode = NodeRowMapper.extractRowDataIntoNode(thisNode, rs, rowNum, COLUMN_PROPERTY_NAME_MAP);
				
				return thisNode;
			}
		};
		
		//Build Insert SQL
		String insertParams = "";
		String selectNodeCols = "";
		String insertValues = "";
		// The column list, select list and values list are built in the same pass, so their order
		// always matches even though HashMap order is not fixed. An entry mapping property p to
		// column C adds C, node.C and :p respectively.
		for (Map.Entry<String,String> entry : COLUMN_PROPERTY_NAME_MAP.entrySet())
		{
			String comma = (insertParams.length() > 0) ? "," : "";
			
			insertParams += comma + entry.getValue();
			selectNodeCols += comma + " node" + "." + entry.getValue();
			insertValues += comma + ":" + entry.getKey();
		}
		
		NODE_COLUMS_SQL = selectNodeCols;
		// There is one placeholder per mapped property, so every mapped property is bound on
		// insert, including null ones.
		NODE_INSERT_SQL = "Insert into ACTIVITIES.OA_NODE (" + insertParams + ") VALUES (" + insertValues + ")";
	}

	/**
	 * Gives a node and its whole subtree new random ids before insert. The first call passes a
	 * null topLevelId, so the root's new id becomes the boardId of every node below it. Alias and
	 * fieldId are replaced only when they are missing or still equal the old id, so values that
	 * point elsewhere are kept.
	 */
	public void setNodeChildrenIds(Node node, String parentId, String topLevelId)
	{
		//Set ids for node
		String id = UUID.randomUUID().toString();
		topLevelId = ( topLevelId == null ) ? id : topLevelId;
		String previousId = node.getId();
		
		if ( (node.getAlias() == null) || (node.getAlias().equals(previousId)) )
			node.setAlias(id);

		// A field node takes its parent's new id as fieldId; any other node becomes its own field
		// owner.
		if ( NodeHelper.isField(node) )
			node.setFieldId(parentId);
		else if ( (node.getFieldId() == null) || (node.getFieldId().equals(previousId)) )
			node.setFieldId(id);
		
		node.setId(id);
		node.setParentId(parentId);
		node.setBoardId(topLevelId);

		//Recurse to child nodes
		List<Node> childNodes = node.getChildNodes();	
		if ( childNodes != null )
		{
			// childrenBool is set only when the child list exists; a null list leaves the flag as
			// it was.
			node.setChildrenBool(childNodes.size()>0);

			for(Node childNode:childNodes)
				setNodeChildrenIds(childNode, id, topLevelId);
		}
		
		//Recurse to field members
		List<Node> fields = node.getFields();
		if ( fields != null )
		{
			for(Node field:fields)
				setNodeChildrenIds(field, id, topLevelId);
		}
	}
	
	/**
	 * Uses reflection to list the mapped properties whose getter returns non-null. A property
	 * whose getter fails is logged and skipped, so the result can be shorter than the set of
	 * populated properties.
	 */
	public List<String> getNonNullPropertyIds(Node node)
	{
		String funcName = "getNonNullPropertyIds";
		
		List<String> propIds = new ArrayList<String>();
		
		try {
            BeanInfo beanInfo = Introspector.getBeanInfo(node.getClass());
			
            //Cycle through Node Properties
			for (PropertyDescriptor propDesc : beanInfo.getPropertyDescriptors())
			{
	            try { 
	    			String propName = propDesc.getName();

	    			if ( COLUMN_PROPERTY_NAME_MAP.containsKey(propName) )//Only look at the ones which can be written to the db
	    			{
	    				Method readMethod = propDesc.getReadMethod();
		    			if ( readMethod != null )
		    			{
			    			Object value = readMethod.invoke(node);
	
			    			if ( value != null )
			    				propIds.add(propName);
		    			}
		    			else
		    				log.logp(Level.WARNING, clsName, funcName, "No get method exists for Property: " + propName );
	    			}
	            
	            } catch (IllegalAccessException e) {
	            	log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
	            } catch (InvocationTargetException e) {
	            	log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
	            }
			}
            
		} catch (IntrospectionException e) {
			log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
		}
		
		return propIds;
	}
	
	/**
	 * Returns clauses that each start with " AND ", so callers append it after a condition such as
	 * WHERE 1=1. A node with only id set gives " AND <id column>=:id".
	 */
	public String buildWhereSQLFromNodeProperties(Node node)
	{
		String sql = "";
		
		List<String> nonNullPropIds = getNonNullPropertyIds(node);
		
		for (String propName: nonNullPropIds)
		{
			if ( COLUMN_PROPERTY_NAME_MAP.containsKey(propName) )
			{
				String clause = COLUMN_PROPERTY_NAME_MAP.get(propName) + "=:" + propName;
				
				// A deleted filter also matches rows where ACTIVITYUUID equals NODEUUID, so those
				// rows pass whatever deleted value is bound.
				if (propName.equals("deleted")) clause = "("+clause+" OR "+"ACTIVITYUUID=NODEUUID "+")";
				
				sql += " AND " + clause;
			}
		}
		
		return sql;
	}
	
	/**
	 * Changes the node in place and returns it. Each null mapped property that has an entry in
	 * DaoNode.DEFAULT_NODE_PROPERTIES is set to that default through its setter. Nulls without a
	 * default stay null.
	 */
	public Node cleanNodePropertiesForInsert(Node node)
	{
		String funcName = "cleanNodePropertiesForInsert";
		
		try {
            BeanInfo beanInfo = Introspector.getBeanInfo(node.getClass());
			
            //Cycle through Node Properties
			for (PropertyDescriptor propDesc : beanInfo.getPropertyDescriptors())
			{
	            try { 
	    			String propName = propDesc.getName();
	    			
	    			Method readMethod = propDesc.getReadMethod();

	    			if ( readMethod != null )
	    			{
		    			Object value = readMethod.invoke(node);
	
		    			if (  (value == null) && (COLUMN_PROPERTY_NAME_MAP.containsKey(propName)) )//Only look at the ones which can be written to the db
		    			{
		    				if ( DaoNode.DEFAULT_NODE_PROPERTIES.containsKey(propName) )
		    				{
			    				value = DaoNode.DEFAULT_NODE_PROPERTIES.get(propName);
	
			    				Method method = propDesc.getWriteMethod();
				    			if ( method != null )	method.invoke(node, value);
				    			else	log.logp(Level.WARNING, clsName, funcName, "No write method exists for Property: " + propName );
		    				}
		    			}
	    			}
	    			else
	    				log.logp(Level.WARNING, clsName, funcName, "No read method exists for Property: " + propName );
	    				
	            
	            } catch (IllegalArgumentException e) {
	            	log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
	            } catch (IllegalAccessException e) {
	            	log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
	            } catch (InvocationTargetException e) {
	            	log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
	            }
			}
            
		} catch (IntrospectionException e) {
			log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
		}

		return node;
	}
	
	/**
	 * Builds the SET part from the node's changed-property set. For changes {title, id} it gives "
	 * SET <title column>=:title", with id always left out. If there are no changes, or none of
	 * them are mapped, it returns an empty string.
	 */
	public String buildUpdateSQLFromNodeProperties(Node node)
	{
		String funcName = "buildUpdateSQLFromNodeProperties";
		
		String sql = "";
		
		HashSet<String> changedProps = node.getChangedProperties();
		
		if ( changedProps != null ) {
			for (String propName: changedProps)
			{
				if( ( COLUMN_PROPERTY_NAME_MAP.containsKey(propName) ) && ( !"id".equals(propName) ) )
					sql += (sql.length()>0?",":" SET ") + COLUMN_PROPERTY_NAME_MAP.get(propName) + "=:" + propName;
			}
		}
		else
			log.logp(Level.WARNING, clsName, funcName, "Cannot update Node as no changes found");
		
		return sql;
	}

	/**
	 * For example, three statements that each report 1 sum to 3, and three that each report -2 sum
	 * to -6, and both pass. A mix such as 1, -2, 1 sums to 0 and fails.
	 */
	public boolean isValidBatchResponse(int sum, int numExpected)
	{
		// When an update succeeds but the number of rows affected is unknown, the driver returns SUCCESS_NO_INFO (-2).
		// Sum must equal expected or -2*expected
		return ( ( sum == numExpected ) || ( sum == (-2 * numExpected) ) );
	}
	
	/**
	 * Adds up the per-statement counts from a JDBC batch so isValidBatchResponse can check them.
	 */
	public int sumResults(int[] results)
	{
		int sum = 0;
		for(int result:results)
			sum+=result;
		
		return sum;
	}
	
	/**
	 * Stamps created, updated and accessed times and the current user on each node, sets its
	 * family, fills defaults, then inserts all nodes in one batch. It returns whether the row
	 * counts match the number of nodes.
	 */
	public boolean insertNodesIntoDB(List<Node> insertNodes, Timestamp created)
	{
		String funcName = "insertNodesIntoDB";
		
		String userActivitesID = userDao.getCurrentUserActivitiesId();
		User currentUser = userDao.getCurrentUser();
		
		int numNodes = insertNodes.size();
		SqlParameterSource[] params = new SqlParameterSource[numNodes];
	
		//Check and Update Node Properties
		for (int i=0;i<numNodes;i++)
		{
			//Get the node to create
			Node nodeToCreate = insertNodes.get(i);
			
			//Update Node's properties appropriately prior to storing in db
			nodeToCreate.setCreated(created);
			nodeToCreate.setCreatedBy(userActivitesID);
			nodeToCreate.setCreatedByUser(currentUser);
			
			nodeToCreate.setUpdated(created);
			nodeToCreate.setSystemLastmod(created);
			nodeToCreate.setUpdatedBy(userActivitesID);
			nodeToCreate.setUpdatedByUser(currentUser);

			nodeToCreate.setLastAccessed(created);
			
			//Set Position and Family
			if ( NodeHelper.isActivity(nodeToCreate) )
			{
				nodeToCreate.setFamily(NodeFamily.BOARD.getValue());
				nodeToCreate.setPosition(DaoNode.POSITION_BOARD);
			}
			else if ( NodeHelper.isField(nodeToCreate) )
			{
				nodeToCreate.setFamily(NodeFamily.FIELD.getValue());
				NodeHelper.truncateFieldMembers(nodeToCreate);
			}
			else
				nodeToCreate.setFamily(NodeFamily.OTHER.getValue());

			// Defaults are applied after the stamps and family are set, so those explicit values
			// are non-null and are not replaced.
			nodeToCreate = cleanNodePropertiesForInsert(nodeToCreate);
			
			log.logp(Level.FINE, clsName, funcName, "Creating Node: " + nodeToCreate.toString());
			
			// The parameter source reads each :name placeholder from the matching bean getter, so
			// the node's property names must match the map keys.
			params[i] = new BeanPropertySqlParameterSource(nodeToCreate);
		}

		int[] results = activitiesNamedJdbcTemplate.batchUpdate( NODE_INSERT_SQL, params);

		int numResults = sumResults(results);
		boolean valid = isValidBatchResponse(numResults, numNodes);
		Level level = (valid) ? Level.FINE:Level.WARNING;
		log.logp(level, clsName, funcName, "Nodes created: numNodes|result: " + numNodes +"|"+ numResults);

		return valid;
	}
	
	/**
	 * Wraps a single node in a list so it goes through the same batch path.
	 */
	public boolean updateNodeInDB(Node updateNode, Timestamp updated)
	{
		List<Node> updateNodes = new ArrayList<Node>();
		updateNodes.add(updateNode);
		
		return updateNodesInDB(updateNodes, updated);
	}

	/**
	 * Every node in the batch runs the same UPDATE, whose SET list comes from the first node's
	 * changed properties. Nodes that changed other properties still only have the first node's
	 * columns written.
	 */
	public boolean updateNodesInDB(List<Node> updateNodes, Timestamp updated)
	{
		String funcName = "updateNodesInDB";

		if ( log.isLoggable(Level.FINER) ) log.logp(Level.FINER, clsName, funcName, "Num Nodes received: " + updateNodes.size() + ", " + updateNodes );
		
		// An empty list returns false without any database call.
		if ( updateNodes.size() == 0 ) return false;
		
		if( updated == null ) updated = new Timestamp(System.currentTimeMillis());
		
		//Use first updateNode to set the options in the original DB params
		Node updateNode = updateNodes.get(0);

		//Use a Node as the DB params to determine which Nodes should get updated
		Node whereNode = new Node();
		// The WHERE template comes only from this node's non-null mapped properties. Its :id is
		// then bound from each batch node's own id, so each statement updates that node's row.
		whereNode.setId(updateNode.getId());
		// With deleted null, getNonNullPropertyIds leaves it out, so no deleted filter is added
		// and both deleted and undeleted rows can be updated.
		whereNode.setDeleted(null);//Permit passing of both Deleted and Undeleted

		//Update Node Properties and check Field Members
		String userActivitesID = userDao.getCurrentUserActivitiesId();
		User user = userDao.getCurrentUser();

		for (Node node:updateNodes)
		{
			if ( ! NodeHelper.isOnlyMoved(node) )	//Don't update system_lastmod when just position updated
			{
				node.setUpdated(updated);
				node.setSystemLastmod(updated);
				node.setUpdatedBy(userActivitesID);
				node.setUpdatedByUser(user);
				
				NodeHelper.truncateFieldMembers(node);
			}
		}

		//Build the SQL
		String sql = "UPDATE ACTIVITIES.OA_NODE " + buildUpdateSQLFromNodeProperties(updateNode) +
							" WHERE 1=1 " + buildWhereSQLFromNodeProperties(whereNode);

		// The SQL has the form UPDATE ACTIVITIES.OA_NODE SET ... WHERE 1=1 AND ..., and the SET
		// part is empty if the first node recorded no mapped changes.
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		
		int numNodes = updateNodes.size();

		SqlParameterSource[] params = new SqlParameterSource[numNodes];

		for (int i=0;i<numNodes;i++)
		{
			//Get the node to update
			Node node = updateNodes.get(i);
	
			// Each node supplies its own values for the shared placeholders.
			params[i] = new BeanPropertySqlParameterSource(node);
		}
			
		int[] results = activitiesNamedJdbcTemplate.batchUpdate( sql, params);
		int numResults = sumResults(results);
		boolean valid = isValidBatchResponse(numResults, numNodes);
		
		if ( ! valid )
			log.logp(Level.WARNING, clsName, funcName, "Nodes updated: numNodes|result: " + numNodes +"|"+ numResults);

		return valid;
	}

	/**
	 * Runs a query either once or once per page of ids, and joins the results in page order.
	 * Paging happens only when both ids and idParam are given, and the ids are bound under idParam
	 * as a list.
	 */
	public <T> List<T> queryActivitiesWithPaging(
													String sql,
													Map<String, Object> paramMap,
													String idParam,
													List<String> ids,
													RowMapper<T> mapper
												)
	{
		List<T> itemsFound = new ArrayList<T>();
		
		//If not paging, run query and return results asap
		if ( ( ids == null ) || ( idParam == null ) )
			itemsFound = activitiesNamedJdbcTemplate.query(sql, paramMap, mapper);
		else
		{
			int numIds = ids.size();
			// Rounds up, so if SQL.MAX_PARAMS were 1000, 2500 ids would give 3 pages: 0 to 1000,
			// 1000 to 2000 and 2000 to 2500. An empty id list gives no pages and no query.
			int numPages = (int) Math.ceil(numIds/(double) SQL.MAX_PARAMS);
			for(int page = 0; page < numPages; page++)
			{
				int start = page * SQL.MAX_PARAMS;
				int end = start+SQL.MAX_PARAMS;
				if (end > numIds) end = numIds;

				List<String> tmpIds = ids.subList(start, end);

				int sendingNum= tmpIds.size();
				if ( sendingNum > 0 )
				{
					// This writes into the caller's map, so after the call idParam still holds the
					// last page's sublist.
					paramMap.put(idParam, tmpIds);
					
					List<T> items = activitiesNamedJdbcTemplate.query(sql, paramMap, mapper);
					itemsFound.addAll(items);
				}
			}
		}
		
		return itemsFound;
	}
	
	/**
	 * Same paging as queryActivitiesWithPaging, but each row is read as a single String column.
	 */
	public List<String> queryActivitiesForStringsWithPaging(
													String sql,
													Map<String, Object> paramMap,
													String idParam,
													List<String> ids
												)
	{
		List<String> itemsFound = new ArrayList<String>();
		
		//If not paging, run query and return results asap
		if ( ( ids == null ) || ( idParam == null ) )
				itemsFound = activitiesNamedJdbcTemplate.queryForList(sql, paramMap, String.class);
		else
		{
			int numIds = ids.size();
			int numPages = (int) Math.ceil(numIds/(double) SQL.MAX_PARAMS);
			for(int page = 0; page < numPages; page++)
			{
				int start = page * SQL.MAX_PARAMS;
				int end = start+SQL.MAX_PARAMS;
				if (end > numIds) end = numIds;

				List<String> tmpIds = ids.subList(start, end);

				int sendingNum= tmpIds.size();
				if ( sendingNum > 0 )
				{
					paramMap.put(idParam, tmpIds);
					
					List<String> items = activitiesNamedJdbcTemplate.queryForList(sql, paramMap, String.class);
					itemsFound.addAll(items);
				}
			}	
		}
		
		return itemsFound;
	}
	
	/**
	 * Same paging for updates, and returns the total of the row counts from all pages.
	 */
	public int updateActivitiesWithPaging(
			String sql,
			Map<String, Object> paramMap,
			String idParam,
			List<String> ids
		)
	{
		int resultSum = 0;
		
		//If not paging, run query and return results asap
		if ( ( ids == null ) || ( idParam == null ) )
			resultSum += activitiesNamedJdbcTemplate.update(sql, paramMap);
		else
		{
			int numIds = ids.size();
			int numPages = (int) Math.ceil(numIds/(double) SQL.MAX_PARAMS);
			for(int page = 0; page < numPages; page++)
			{
				int start = page * SQL.MAX_PARAMS;
				int end = start+SQL.MAX_PARAMS;
				if (end > numIds) end = numIds;

				List<String> tmpIds = ids.subList(start, end);

				int sendingNum= tmpIds.size();
				if ( sendingNum > 0 )
				{
					paramMap.put(idParam, tmpIds);
					
					// Each page is a separate statement, so if a later page fails, earlier pages
					// may already have been applied, depending on the caller's transaction.
					resultSum += activitiesNamedJdbcTemplate.update(sql, paramMap);
				}
			}	
		}
		
		return resultSum;
	}
}
