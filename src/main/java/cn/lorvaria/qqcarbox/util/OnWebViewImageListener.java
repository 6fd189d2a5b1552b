package cn.lorvaria.qqcarbox.util;

/**
 * Callback that receives the image URL a user clicked in a web page.
 */
public interface OnWebViewImageListener {

	/**
	 * show the image preview
	 * 
	 * @param imgUrls
	 *            the current image url of the user click in web page
	 */
	public void showImagePreview(String imgUrls);

}
