/*
 * An empty type handed to the runner's constructor.
 */
package com.apptimize;

public class DataSource {
}
