package com.caldavel.boards.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldavel.boards.common.events.request.GetToDosRequest;
import com.caldavel.boards.data.dao.NodeMetaDao;
import com.caldavel.boards.data.dao.ToDoDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.UserAuthorisation;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** The to-do types ToDosService turns into DAO queries. */
public class ToDosServiceTest {

	private final List<Object> completedAsked = new ArrayList<Object>();

	/** Answers a user id, empty lists and nothing else; records the completed flag of getToDos. */
	private <T> T fake(Class<T> type) {
		// Each proxy answers any method by its return type: a String gets the fixed user id, a
		// List gets a new empty list, and anything else gets null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("getToDos")) completedAsked.add(args[0]);
			return method.getReturnType() == String.class ? "user" : method.getReturnType() == List.class ? new ArrayList<Object>() : null;
		}));
	}

	@Test
	public void incompleteTypeWithoutCompletedFlagAsksForIncompleteToDos() {
		ToDosService service = new ToDosService();
		ReflectionTestUtils.setField(service, "toDoDao", fake(ToDoDao.class));
		ReflectionTestUtils.setField(service, "userDao", fake(UserDao.class));
		ReflectionTestUtils.setField(service, "userAuth", fake(UserAuthorisation.class));
		ReflectionTestUtils.setField(service, "nodeMetaDao", fake(NodeMetaDao.class));

		assertTrue(service.getToDos(new GetToDosRequest("incomplete", null, null)).isSuccess());
		// Exactly one getToDos call was made, and its first argument was false.
		assertEquals(Arrays.asList((Object) false), completedAsked);
	}
}
