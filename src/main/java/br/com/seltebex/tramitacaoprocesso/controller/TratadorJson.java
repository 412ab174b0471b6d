package br.com.seltebex.tramitacaoprocesso.controller;

import com.google.gson.Gson;

/**
 * Turns JSON text (a request's values, a web service's reply) into an object of the given class.
 */
public final class TratadorJson {

	private TratadorJson() {
	}

	public static <T> T tratarJson(final String json, final Class<T> classe) {
		return new Gson().fromJson(json, classe);
	}

}
