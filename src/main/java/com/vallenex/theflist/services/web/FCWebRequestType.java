/*
 * Selects how webRequestDefault parses a reply: as text, as a JSON array or as a JSON object.
 */
package com.vallenex.theflist.services.web;

public enum FCWebRequestType {
  STRING, JSON_ARRAY, JSON_OBJECT
}
