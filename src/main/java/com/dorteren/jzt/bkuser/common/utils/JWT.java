/*
 * Builds and verifies signed user tokens. createJWT sets the id, issue time, issuer, subject and
 * an appCode claim, and signs with the key bytes from key(); getClaims checks with the same bytes.
 * A token therefore verifies only while the constant behind key() keeps the value it was signed
 * with.
 */
package com.dorteren.jzt.bkuser.common.utils;

import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * 后台用户token，以HS256签名，密钥取jzt.bkuser.aeskey
 */
public class JWT {

    /**
     * token的id为 userId#ticket
     */
    public static String createJwtId(String userId, String ticket) {
        // For example, user u1 with ticket t9 gives the id u1#t9.
        return userId + "#" + ticket;
    }

    /**
     * ttlMillis小于0时不设过期时间
     */
    public static String createJWT(String id, String issuer, String subject, long ttlMillis, String appCode) {
        long nowMillis = System.currentTimeMillis();
        JwtBuilder builder = Jwts.builder()
                .setId(id)
                .setIssuedAt(new Date(nowMillis))
                .setIssuer(issuer)
                .setSubject(subject)
                .claim("appCode", appCode)
                .signWith(SignatureAlgorithm.HS256, key());
        // A ttl of 0 still sets an expiry equal to the issue time, so such a token is already
        // expired; only negative values leave it without an expiry.
        if (ttlMillis >= 0) {
            builder.setExpiration(new Date(nowMillis + ttlMillis));
        }
        return builder.compact();
    }

    /**
     * 校验签名并返回claims，签名不符或已过期时抛出异常
     */
    public static Claims getClaims(String token) {
        // The parser checks the signature first and then the expiry.
        return Jwts.parser().setSigningKey(key()).parseClaimsJws(token).getBody();
    }

    private static byte[] key() {
        return JztBkUserConstant.SENSITIVE_INFO_AES_KEY.getBytes(StandardCharsets.UTF_8);
    }
}
