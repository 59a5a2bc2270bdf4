/*
 * Tells the client to delete a cookie.
 */
package com.dorteren.jzt.bkuser.common.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

    /**
     * 使该域名下的cookie立即过期
     */
    public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String domain, String name) {
        // Max age 0 means delete at once; the path and domain must match the ones the cookie was
        // set with, or the browser treats it as a different cookie.
        Cookie cookie = new Cookie(name, null);
        cookie.setMaxAge(0);
        cookie.setPath("/");
        cookie.setDomain(domain);
        response.addCookie(cookie);
    }
}
