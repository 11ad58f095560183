package model;

/**
 * A note the user keeps: its text, and when it was made and last changed (milliseconds since
 * 1970, as text).
 */
public class Note extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String content = "";
	private String createTime;
	private String updateTime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
