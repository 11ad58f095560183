/*
 * A plain data holder for one extra product entry, with code, title, subtitle, color, value and
 * unit all kept as strings.
 */
package com.drateto.widget;

import model.BaseModel;

public class ProductExtraInfo extends BaseModel {
	public String code;
	public String title;
	public String subtitle;
	public String color;
	public String value;
	public String unit;
}
