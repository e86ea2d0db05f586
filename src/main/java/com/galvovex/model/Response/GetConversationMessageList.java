/*
 * Declares no fields or methods, so an instance of this class holds no state.
 */
package com.galvovex.model.Response;

public class GetConversationMessageList {
}
