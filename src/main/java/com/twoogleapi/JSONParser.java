package com.twoogleapi;

/**
 * Held by the tweets list; the list parses its results through twitter4j.
 */
public class JSONParser
{
}
