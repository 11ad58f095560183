package model;

import java.io.Serializable;

/**
 * Base of the plain data holders that are handed between screens.
 */
public abstract class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
