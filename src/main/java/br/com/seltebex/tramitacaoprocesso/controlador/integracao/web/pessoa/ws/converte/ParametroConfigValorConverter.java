/*
 * Serializes and parses a ScpWebRetornoVO wrapping a ScpWebParametroConfigValorVO to and from JSON
 * with Gson. Each call builds a fresh default Gson, so both directions use the same default field
 * mapping and nothing is kept between calls.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.converte;

import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ScpWebParametroConfigValorVO;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ScpWebRetornoVO;
import br.com.seltebex.tramitacaoprocesso.webservice.interfaces.IJsonWebConvertible;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Conversor de objetos ScpWebRetornoVO de ScpWebParametroConfigValorVO em JSON.
 */
public class ParametroConfigValorConverter implements IJsonWebConvertible<ScpWebRetornoVO<ScpWebParametroConfigValorVO>> {

  @Override
  public String toJsonWeb(ScpWebRetornoVO<ScpWebParametroConfigValorVO> parametro) {

    Gson gson = new Gson();
    return gson.toJson(parametro);
  }

  @Override
  public ScpWebRetornoVO<ScpWebParametroConfigValorVO> jsonWebToModel(String jsonParametro) {

    // The anonymous TypeToken subclass keeps the full generic type at runtime. Passing only
    // ScpWebRetornoVO.class would lose the type argument, and Gson would fill the wrapped value
    // with generic maps instead of ScpWebParametroConfigValorVO.
    Type type = new TypeToken<ScpWebRetornoVO<ScpWebParametroConfigValorVO>>() {}.getType();
    Gson gson = new Gson();
    
    return gson.fromJson(jsonParametro, type);
  }

}
