/*
 * Declares no members; an instance carries only what Object provides.
 */
package com.galvovex.model.Response.surgery;

public class SurgeryAllResponse {
}
