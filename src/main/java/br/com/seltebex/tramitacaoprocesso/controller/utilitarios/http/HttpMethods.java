/*
 * Enumerates the four HTTP verbs DELETE, GET, POST and PUT.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios.http;

public enum HttpMethods {
  DELETE,
  GET,
  POST,
  PUT
}
