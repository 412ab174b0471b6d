/*
 * Builds the request from the URL, query parameters, headers and an optional JSON body. It then
 * sends it synchronously through one shared client and copies either the response or the caught
 * exception into a new HttpResult.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios.http;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Sends one HTTP request and returns its status and body. URL parameters are appended as an
 * encoded query string; a failure to send is returned in HttpResult.error instead of thrown.
 */
public final class HttpRequestAPI {

  /**
   * A single client for every call. HttpClient is immutable and can be used from many threads.
   */
  private static final HttpClient CLIENTE = HttpClient.newHttpClient();

  private HttpRequestAPI() {
  }

  public static class HttpResult {
    /**
     * Left at 0 when sending failed. Any response status, 4xx and 5xx included, is stored here and
     * not treated as an error.
     */
    public int statusCode;
    public String body;
    /**
     * Set only when an exception was caught, and in that case body stays null.
     */
    public String error;
  }

  public static HttpResult sendRequest(String url, HttpMethods metodo, Map<String, String> parametrosUrl,
      Map<String, String> cabecalhos, String json) {
    final HttpResult resultado = new HttpResult();
    try {
      String endereco = url;
      if (parametrosUrl != null && !parametrosUrl.isEmpty()) {
        // Uses & when the URL already has a query. For example "/x?a=1" with {b: "c d"} becomes
        // "/x?a=1&b=c+d". Parameter order follows the map's iteration order.
        endereco += (url.contains("?") ? "&" : "?") + parametrosUrl.entrySet().stream()
            .map(p -> URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
      }
      // A null json sends no body. Any other string is sent as UTF-8.
      final HttpRequest.BodyPublisher corpo = json == null
          ? HttpRequest.BodyPublishers.noBody()
          : HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8);
      // The enum constant's name is sent verbatim as the HTTP method token.
      final HttpRequest.Builder requisicao = HttpRequest.newBuilder(URI.create(endereco)).method(metodo.name(), corpo);
      if (cabecalhos != null) {
        cabecalhos.forEach(requisicao::header);
      }
      // Blocks until the whole body has arrived and has been decoded as UTF-8.
      final HttpResponse<String> resposta = CLIENTE.send(requisicao.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
      resultado.statusCode = resposta.statusCode();
      resultado.body = resposta.body();
    } catch (Exception e) {
      // Catching InterruptedException clears the thread's interrupt flag, so it is set again here
      // for the callers to see.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      // Every exception, a malformed URL included, ends here as text and is never rethrown.
      resultado.error = e.toString();
    }
    return resultado;
  }
}
