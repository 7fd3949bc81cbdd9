/*
 * Stand-in for the maker's web security filter library, which no registry serves: the interface
 * a custom request validator (com.garlevel.filters.RequestValidatorImpl) implements.
 */
package com.garlevel.ibps.security.xss;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SECCustomValidator
{
	/** Checks one request; the map's "status" is "200" when it passes. */
	HashMap<String, String> validateRequest(HttpServletRequest req, HttpServletResponse resp, SECApplication secApplication);
}
