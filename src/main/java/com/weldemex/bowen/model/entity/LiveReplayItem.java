/*
 * Plain holder for one live replay: id, subject, number, playback url, and the token, domain and
 * k.
 */
package com.weldemex.bowen.model.entity;

public class LiveReplayItem {
    public String id;
    public String subject;
    public String number;
    public String url;
    public String token;
    public String domain;
    public String k;
}
