/*
 * Empty class with no fields, methods or table mapping.
 */
package com.galvovex.entities;

public class AvailabilityLIstOfflineAppointment {
}
