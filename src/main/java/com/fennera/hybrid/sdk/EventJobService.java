/*
 * Declares EventJobService with no fields, methods or behavior.
 */
package com.fennera.hybrid.sdk;

public class EventJobService
{
}
