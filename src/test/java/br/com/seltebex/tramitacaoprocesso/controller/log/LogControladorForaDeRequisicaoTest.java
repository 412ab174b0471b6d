package br.com.seltebex.tramitacaoprocesso.controller.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The 06:00 automatic return (OcorrenciaAutomaticaScheduler → ProcessoControlador.gravar) logs the
 * forwarding through the injected LogControlador with no request: the session has no user, so the
 * log is written as the integration user.
 */
class LogControladorForaDeRequisicaoTest extends ContextoDoProgramaTest {

	@Autowired
	private LogControlador logControlador;

	@Test
	void semRequisicaoGravaOLogComOUsuarioDeIntegracao() throws Exception {
		UUID idProcesso = UUID.randomUUID();
		CompletableFuture.runAsync(() -> logControlador.inserirLogProcesso(idProcesso, LogProcessoAcoes.TRAMITACAO)).get();

		try (Conexao conexao = new Conexao(null)) {
			ConsultaComParametros consulta = new ConsultaComParametros();
			consulta.concatenar("SELECT log.idUsuario FROM LogProcessoModel log WHERE log.idProcesso = :idProcesso");
			consulta.adicionarParametro("idProcesso", idProcesso);
			assertEquals(List.of(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d")), conexao.buscar(consulta));
		}
	}
}
