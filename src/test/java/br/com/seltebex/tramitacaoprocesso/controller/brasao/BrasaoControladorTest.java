/*
 * Calls BrasaoControlador directly, with a session built from a signed JWT rather than the
 * program's login, for a client id that does not exist yet. The order of steps matters: the empty
 * read proves the client is fresh, the first save creates the row, and the second save must keep
 * that row's id while replacing the image and the entity name.
 */
package br.com.seltebex.tramitacaoprocesso.controller.brasao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The client's coat of arms stored through BrasaoControlador and read back from database 1; a
 * second one sent for the same client replaces the first in place.
 */
class BrasaoControladorTest {

	@BeforeAll
	static void atualizarBanco() {
		new TramitacaoProcessoAtualizador().atualizar();
	}

	/** The session of a user who selected the given client, from a token signed like the account server's. */
	private static TramitacaoProcessoSessaoJwt sessaoDoCliente(UUID idCliente) {
		// The token is signed with HMAC256 over the jwtChave setting, so
		// TramitacaoProcessoSessaoJwt accepts it; the clientes claim maps this system's id to the
		// chosen client.
		String token = JWT.create()
				.withSubject(UUID.randomUUID().toString())
				.withClaim("cpf", "00000000191")
				.withClaim("clientes", Map.of(SistemaIds.TRAMITACAO_PROCESSO.getIdSistema().toString(), idCliente.toString()))
				.sign(Algorithm.HMAC256(ConfiguracaoFactory.lerPropriedades().getProperty("jwtChave")));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("Authorization", "Bearer " + token);
		return new TramitacaoProcessoSessaoJwt(request);
	}

	/**
	 * Fills every field a save needs; MIME type, file name and printing flags are fixed, so only
	 * the entity name and the image vary between saves.
	 */
	private static BrasaoFormulario formulario(String nomeEntidade, byte[] imagem) {
		BrasaoVO brasao = new BrasaoVO();
		brasao.setNome("brasao.png");
		brasao.setNomeEntidade(nomeEntidade);
		brasao.setImagem(imagem);
		brasao.setMimeArquivo("image/png");
		brasao.setImpressaoCabecalho(SimNao.S);
		brasao.setImpressaoMarcaDagua(SimNao.N);
		BrasaoFormulario formulario = new BrasaoFormulario();
		formulario.setBrasao(brasao);
		return formulario;
	}

	@Test
	void gravaELeDeVoltaOBrasaoDoCliente() {
		BrasaoControlador controlador = new BrasaoControlador(sessaoDoCliente(UUID.randomUUID()));
		// A random client has no coat of arms, so the read starts empty.
		assertNull(controlador.buscarBrasaoPorIdCliente().getBrasao());

		byte[] imagem = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		BrasaoFormulario gravado = controlador.cadastrarBrasao(formulario("Prefeitura de Teste", imagem));
		assertFalse(gravado.getEsMensagens().contemErro(), gravado.getEsMensagens().toString());

		BrasaoVO lido = controlador.buscarBrasaoPorIdCliente().getBrasao();
		// The image must come back byte for byte.
		assertArrayEquals(imagem, lido.getImagem());
		assertEquals("Prefeitura de Teste", lido.getNomeEntidade());
		assertEquals(SimNao.S, lido.getImpressaoCabecalho());
		assertEquals(SimNao.N, lido.getImpressaoMarcaDagua());

		byte[] outraImagem = {'G', 'I', 'F', 9};
		assertFalse(controlador.cadastrarBrasao(formulario("Câmara de Teste", outraImagem)).getEsMensagens().contemErro());
		BrasaoVO substituido = controlador.buscarBrasaoPorIdCliente().getBrasao();
		// The same id shows that the second save updated the existing row instead of adding a new
		// one.
		assertEquals(lido.getId(), substituido.getId());
		assertArrayEquals(outraImagem, substituido.getImagem());
		assertEquals("Câmara de Teste", substituido.getNomeEntidade());
	}
}
