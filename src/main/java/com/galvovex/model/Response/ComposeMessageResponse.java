package com.galvovex.model.Response;

/**
 * Has no members at all, so it exposes no data or behaviour.
 */
public class ComposeMessageResponse {
}
