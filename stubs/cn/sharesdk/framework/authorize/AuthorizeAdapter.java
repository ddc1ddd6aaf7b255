// Stand-in for ShareSDK (cn.sharesdk.framework.authorize.AuthorizeAdapter): the app's hook into a
// platform's authorization page; the page calls onCreate when it opens.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

    /** Whether the page shows the ShareSDK logo; the adapter may hide it. */
    public boolean logoShown = true;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        logoShown = false;
    }
}
