/*
 * Holds a fixed agent string, taken from a system property when none is given.
 */
package com.bellatro.android.http;

/*************************************************
 * 代码功能: Agent
**************************************************/
public class HttpAgent {
    private String agent;

    public HttpAgent() {
        // System.getProperty returns null when the property is unset, so the agent can be null.
        this(System.getProperty("microedition.platform"));
    }

    public HttpAgent(String agent) {
        this.agent = agent;
    }

    public String getAgent() {
        return agent;
    }
}
