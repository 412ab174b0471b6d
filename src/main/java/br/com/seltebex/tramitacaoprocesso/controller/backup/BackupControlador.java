package br.com.seltebex.tramitacaoprocesso.controller.backup;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Dumps database 1 with the configured pg_dump (pgDumpCaminho) into the client's backup folder
 * (PARAMETRO.LOCALBACKUP), as "backup eProcessos yyyy-MM-dd HH-mm-ss.backup" in pg_dump's custom
 * format, the name ParametroControlador lists and downloads. One backup runs at a time.
 */
public class BackupControlador {

	/**
	 * True while a dump runs; ParametroControlador reads it to refuse a second one.
	 */
	public static volatile boolean fazendoBackup = false;

	private static final String PREFIXO_ARQUIVO = "backup eProcessos ";

	private BackupControlador() {
	}

	public static synchronized EsMensagens gerarBkp(UUID idCliente, UsuarioLogado usuario, ConfiguracaoDTO configuracao) {
		EsMensagens esMensagens = new EsMensagens();

		ParametroModel parametro;
		try (Conexao conexao = new Conexao(usuario)) {
			parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
		}
		if (parametro == null || parametro.getLocalBackup() == null || parametro.getLocalBackup().isBlank()) {
			return esMensagens.adicionarNovoErro("Local do backup não informado nos parâmetros.");
		}
		if (configuracao.getPgDumpCaminho() == null || configuracao.getPgDumpCaminho().isBlank()) {
			return esMensagens.adicionarNovoErro("Caminho do pg_dump não configurado.");
		}

		File pasta = new File(parametro.getLocalBackup());
		File arquivo = new File(pasta, PREFIXO_ARQUIVO + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + ".backup");

		fazendoBackup = true;
		try {
			pasta.mkdirs();
			// The JDBC URL "jdbc:postgresql://host:port/base?..." becomes the libpq URI
			// "postgresql://host:port/base"; the password goes through the environment.
			String url = configuracao.getBdUrl().replaceFirst("^jdbc:", "").replaceFirst("\\?.*$", "");
			ProcessBuilder processo = new ProcessBuilder(configuracao.getPgDumpCaminho(), "--format=custom",
					"--no-password", "--username=" + configuracao.getBdUsuario(), "--file=" + arquivo.getAbsolutePath(),
					"--dbname=" + url);
			processo.environment().put("PGPASSWORD", configuracao.getBdSenha());
			processo.redirectErrorStream(true);

			Process execucao = processo.start();
			String saida = new String(execucao.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (execucao.waitFor() != 0) {
				arquivo.delete();
				return esMensagens.adicionarNovoErro("Falha ao gerar o backup: " + saida.trim());
			}
			return esMensagens.adicionarNovoSucesso("Backup gerado: " + arquivo.getName());
		} catch (IOException e) {
			e.printStackTrace();
			return esMensagens.adicionarNovoErro("Falha ao gerar o backup: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return esMensagens.adicionarNovoErro("Backup interrompido.");
		} finally {
			fazendoBackup = false;
		}
	}

}
