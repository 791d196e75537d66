/*
 * Holds a video's title, URL, thumbnail URL and ID as strings behind accessors. The thumbnail and
 * ID accessors keep underscores in their names, so callers must use them as written.
 */
package models;

public class Video {

	private String _Title;
	private String _URL;
	private String _ThumbUrl;
	private String _ID;

	public String getTitle() {
		return _Title;
	}

	public void setTitle(String title) {
		this._Title = title;
	}

	public String getURL() {
		return _URL;
	}

	public void setURL(String uRL) {
		this._URL = uRL;
	}

	public String get_ThumbUrl() {
		return _ThumbUrl;
	}

	public void set_ThumbUrl(String _ThumbUrl) {
		this._ThumbUrl = _ThumbUrl;
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _ID) {
		this._ID = _ID;
	}

}
