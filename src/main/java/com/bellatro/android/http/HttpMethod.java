/*
 * Wraps an HTTP verb name, with shared instances for POST and GET. Verbs compare
 * case-insensitively.
 */
package com.bellatro.android.http;

/*************************************************
 * 代码功能: HTTP 请求模式
**************************************************/
public class HttpMethod {
    public static final HttpMethod POST = new HttpMethod("POST");
    public static final HttpMethod GET = new HttpMethod("GET");
    private String method;

    public HttpMethod(String method) {
        this.method = method;
    }

    /**
     * This overloads rather than overrides equals(Object). The case-insensitive match applies only
     * when the argument's static type is HttpMethod. For example, "get" matches GET.
     */
    public boolean equals(HttpMethod m) {
        return m != null && getMethod().equalsIgnoreCase(m.getMethod());
    }

    public String getMethod() {
        return this.method;
    }

    @Override
    public String toString() {
        return method;
    }
}
