package com.sylatro.webjar.service.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Shares one Jackson ObjectMapper for writing objects as JSON and converting maps to types.
 */
public class SimpleJson {
	
	private static final ObjectMapper mapper = new ObjectMapper();
	
	public static String toJson(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
	
	public static <T> T convertMap(Map<String, Object> values, Class<T> type) {
		return mapper.convertValue(values, type);
	}
	
}
