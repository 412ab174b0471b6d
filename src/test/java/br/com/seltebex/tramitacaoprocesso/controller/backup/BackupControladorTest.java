/*
 * Runs BackupControlador.gerarBkp outside any Spring context. The updater prepares database 1
 * once, and gravarParametro stores parameters for a fresh client whose backup folder is a JUnit
 * temporary directory. The test then inspects that directory. Because the client id is random and
 * the folder starts empty on each run, the single file found must be the one just written.
 */
package br.com.seltebex.tramitacaoprocesso.controller.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A backup of database 1 made by BackupControlador with the configured pg_dump lands, in
 * pg_dump's custom format, in the backup folder of the client's parameters under the name
 * ParametroControlador lists.
 */
class BackupControladorTest {

	private final UUID idUsuario = UUID.randomUUID();

	/**
	 * The logged user that Conexao and gerarBkp receive: a random id with a fixed CPF.
	 */
	private final UsuarioLogado usuario = new UsuarioLogado() {
		@Override
		public UUID getIdUsuario() {
			return idUsuario;
		}

		@Override
		public String getCpf() {
			return "00000000191";
		}
	};

	@BeforeAll
	static void atualizarBanco() {
		new TramitacaoProcessoAtualizador().atualizar();
	}

	private void gravarParametro(UUID idCliente, String localBackup) {
		ParametroModel parametro = new ParametroModel();
		parametro.setIdCliente(idCliente);
		parametro.setAceiteEletronico(false);
		parametro.setAberturaWeb(false);
		parametro.setPermiteSigiloParcial(false);
		parametro.setObrigaLoginCidadao(false);
		parametro.setChaveDeAcesso(UUID.randomUUID());
		parametro.setPermiteAcessoSuplenteMesaVirtual(false);
		parametro.setImprimirFichaAgruparPorOcorrencia(false);
		parametro.setJustificarUrgencia(false);
		parametro.setPossuiModulo156(false);
		parametro.setQuantidadeArquivosSimultaneosUpload(1);
		parametro.setPrazoRequerenteExternoTramitar(1);
		parametro.setLocalBackup(localBackup);
		// The parameters are written and committed in their own transaction before the backup
		// reads them.
		try (Conexao conexao = new Conexao(usuario)) {
			conexao.beginTransaction();
			new ParametroDAO(conexao).gravar(parametro);
			conexao.commitTransaction();
		}
	}

	@Test
	void gravaODumpDoBancoNaPastaDeBackupDoCliente(@TempDir Path pasta) throws IOException {
		UUID idCliente = UUID.randomUUID();
		gravarParametro(idCliente, pasta.toString());

		// gerarBkp is static and takes the configuration properties as an argument, so it is
		// called directly with those read from disk.
		EsMensagens mensagens = BackupControlador.gerarBkp(idCliente, usuario, new ConfiguracaoFactory().lerConfigProperties());

		assertFalse(mensagens.contemErro(), mensagens.toString());
		// The static flag must be cleared once gerarBkp has returned.
		assertFalse(BackupControlador.fazendoBackup);
		File[] arquivos = pasta.toFile().listFiles();
		// Exactly one file is expected, since the temporary folder started empty.
		assertEquals(1, arquivos.length);
		File backup = arquivos[0];
		assertEquals(true, backup.getName().startsWith("backup eProcessos "));
		try (InputStream conteudo = Files.newInputStream(backup.toPath())) {
			// The custom format opens with the "PGDMP" signature.
			assertArrayEquals("PGDMP".getBytes(), conteudo.readNBytes(5));
		}
	}
}
