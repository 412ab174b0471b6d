package br.com.seltebex.tramitacaoprocesso;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import br.com.seltebex.autorizacao.util.endpointconta.ChamadorEndPointContaViaWs;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;

import com.google.gson.JsonParser;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program's own context, shared by every test that extends this class (one cached context),
 * against the databases of tramitacaoprocesso.properties and the account server stand-in that the
 * setup starts (stubs/conta). As the program's start does, the updater brings database 1 to the
 * last version first.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ContextoDoProgramaTest {

	/** The client of the account stand-in's data (stubs/conta/dados.json) that the tests use. */
	protected static final String ID_CLIENTE = "3f2b8c1e-5a47-4e0b-9d6a-1c2e3f4a5b01";

	static {
		new TramitacaoProcessoAtualizador().atualizar();
	}

	@Autowired
	protected MockMvc mockMvc;

	/** Signs in at the account server and chooses the client through the program: "Bearer ...". */
	protected String token(String login, String senha) throws Exception {
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta("validarLogin", null,
				"{\"login\":\"" + login + "\",\"senha\":\"" + senha + "\"}", "PUT");
		String token = JsonParser.parseString(resposta).getAsJsonObject().get("tokenJwt").getAsString();
		String cliente = mockMvc.perform(get("/selecionarClientePorSistema/" + ID_CLIENTE).header("Authorization", "Bearer " + token))
				.andReturn().getResponse().getContentAsString();
		return "Bearer " + JsonParser.parseString(cliente).getAsJsonObject().get("tokenJwt").getAsString();
	}
}
