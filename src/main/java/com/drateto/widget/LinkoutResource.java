/*
 * Holds a single int constant used as a resource id.
 */
package com.drateto.widget;

/**
 * String資源關連
 */
public final class LinkoutResource {
		public static final int url_linkout = 2130903064;

}
