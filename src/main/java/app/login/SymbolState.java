package app.login;

public class SymbolState
{

	// 代號
	private String code;

	private String name;

	// 選取與否
	private boolean enabled = false;

	public String getName()
	{
		return name;
	}

	public String getCode()
	{
		return code;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Codes ending in "*" always stay disabled, whatever is passed in.
	 */
	public void setEnabled(boolean enabled)
	{
		if (code.endsWith("*"))
		{
			this.enabled = false;
		}
		else
		{
			this.enabled = enabled;
		}
	}

	/**
	 * Setting a "*" code also clears any earlier selection.
	 */
	public void setCode(String code)
	{
		this.code = code;
		if (code.endsWith("*"))
		{
			setEnabled(false);
		}
	}

	/**
	 * Puts the state in force; the service that hands a state out gives it its effect (this plain state has none).
	 */
	public void apply()
	{
	}

	public SymbolState()
	{
		code = "";
		name = "";
	}

}
