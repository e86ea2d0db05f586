/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.galvovex.model.Response;

public class OpenMapResponse {
}
