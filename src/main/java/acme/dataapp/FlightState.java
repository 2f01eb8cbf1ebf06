/*
 * Lists the five states a flight's status can take.
 */
package acme.dataapp;

public enum FlightState {
	DELAYED, ONTIME, INFLIGHT, CANCELED, LATE
}
