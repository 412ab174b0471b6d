package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Value lookup and gerarJson use Gson, while getObjeto uses Jackson. Every failure is printed to
 * stderr and turned into null.
 */
public class JSONUtil {

    /**
     * Objeto utilizado para mapear o JSON.
     */
    private static final ObjectMapper objetoMapper = new ObjectMapper();

    // Método auxiliar para buscar valores aninhados em um objeto JSON
    private static final String getValorAninhado(final JsonElement json, final String chave) {

        JsonElement elementoAtual = json;
        String[] chaves = chave.split("\\."); // Divide a chave usando o ponto como delimitador

        for (String c : chaves) {
            if (elementoAtual == null || !elementoAtual.isJsonObject()) {
                return null; // Retorna null se não for possível navegar mais
            }
            JsonObject objetoJson = elementoAtual.getAsJsonObject();
            if (!objetoJson.has(c)) {
                return null; // Retorna null se a chave não existir
            }
            elementoAtual = objetoJson.get(c);
        }
        
        // elementoAtual cannot be null here, because every step passed has(c) and Gson stores a
        // JSON null as a JsonNull element.
        if (elementoAtual.isJsonNull()) {
            return null; // Retorna null se o valor for JSON null
        }

        return elementoAtual.isJsonPrimitive() ? elementoAtual.getAsString() : elementoAtual.toString();
    }

    /**
     * Método que retorna um valor de um Json String recebido.<p>
     * Para chaves aninhadas use o ponto como separador:<p>
     * por exemplo:<p>
     * {"uno": {"dos": {"tres": ""}}} a chave seria "uno.dos.tres"
     * @param json JSON String.
     * @param key Chave para localizar o valor no json. Chaves aninhadas acessadas por uso de ".".
     * @return O valor localizado a partir de uma chave como String ou null se não encontrado ou JSON null.
     */
    public static final String getValorPorChave(final String json, final String key) {
        final Gson gson = new Gson();

        // Malformed JSON, or a top level that is not an object, also ends in null. A null result
        // therefore does not tell a missing key from bad input.
        try {
            // Parse do JSON para um objeto JsonObject
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);

            // Usando método auxiliar para localizar o valor
            return getValorAninhado(jsonObject, key);

        } catch (Exception e) {
            System.err.println("Erro ao processar JSON: " + e.getMessage());
            return null;
        }
    }


    /**
     * Método que gera um Json String com base em um objeto.
     * @param objeto Objeto do qual se quer um Json.
     * @return O Json do objeto recebido.
     */
    public static final String gerarJson(final Object objeto) {
        // Output is pretty-printed. The Map overload below is chosen whenever the static type is
        // Map.
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(objeto);
    }

    /**
     * Método que gera um Json String com base em um Map (estático).
     * @param parametros Map do qual se quer um Json.
     * @return O Json do Map passado como parâmetro.
     */
    public static final String gerarJson(final Map<String, Object> parametros) {
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(parametros);
    }

    public static final <T> T getObjeto(final String json, Class<T> tipoClasse) {

        try {

            // Parsing uses the shared Jackson ObjectMapper, so tipoClasse must follow Jackson's
            // binding rules, not Gson's. Any failure yields null.
            return objetoMapper.readValue(json, tipoClasse);
        } catch (Exception e) {
            System.err.println("Erro ao converter JSON para a classe: " + e.getMessage());
            return null;
        }
    }

}
