/* Stand-in for the Gensee SDK, which is not available here: a public chat message. */
package com.gensee.chat.msg;

public class PublicMessage extends AbsChatMessage {
}
