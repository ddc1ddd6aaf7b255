// Stand-in for the Tencent QQ SDK (com.tencent.tauth): a failed QQ request (the stand-in's shares do not fail).
package com.tencent.tauth;

public class UiError {
}
