package acme.interfaces;

/**
 * Interface for getting user info
 * 
 */
public interface UserDirectory {
	public boolean check(String userName, String password);
	/**
	 * Returns Object, so callers must cast the details before use.
	 */
	public Object getPersonDetails(String name);
}
