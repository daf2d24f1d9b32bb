// Stand-in for the share SDK's cn.pelrito.ytcore.data.ShareData (the SDK can't be had):
// what is to be shared. toString() is the report a share gives back to its listener.
package cn.pelrito.ytcore.data;

public class ShareData {

	/** setImage type: the image is a network address */
	public static final int IMAGETYPE_INTERNET = 1;

	private boolean appShare;
	private String title;
	private String description;
	private String text;
	private String targetUrl;
	private String publishTime;
	private String targetId;
	private String imageUrl;
	private String imagePath;

	public void setAppShare(boolean appShare) {
		this.appShare = appShare;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** type IMAGETYPE_INTERNET: image is an address; any other type: a local file path */
	public void setImage(int type, String image) {
		if (type == IMAGETYPE_INTERNET) {
			imageUrl = image;
		} else {
			imagePath = image;
		}
	}

	/** The local image file of this share, or null when the image is an address. */
	public String getImagePath() {
		return imagePath;
	}

	@Override
	public String toString() {
		return "title=" + title + "&description=" + description + "&text=" + text
				+ "&targetUrl=" + targetUrl + "&targetId=" + targetId + "&publishTime=" + publishTime
				+ "&image=" + (imagePath != null ? imagePath : imageUrl) + "&appShare=" + appShare;
	}
}
