/*
 * Stand-in for the maker's library class br.com.seltebex.utils.configuracao.ConfiguracaoFactory
 * (not available): reads the program's one properties file. The file is
 * "tramitacaoprocesso.properties" in the working directory, or the path given by the system
 * property "tramitacaoprocesso.config" or the environment variable TRAMITACAOPROCESSO_CONFIG.
 */
package br.com.seltebex.utils.configuracao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfiguracaoFactory {

	public static final String ARQUIVO_PADRAO = "tramitacaoprocesso.properties";

	public static Path caminhoDoArquivo() {
		String caminho = System.getProperty("tramitacaoprocesso.config");
		if (caminho == null || caminho.isBlank()) {
			caminho = System.getenv("TRAMITACAOPROCESSO_CONFIG");
		}
		return Path.of(caminho == null || caminho.isBlank() ? ARQUIVO_PADRAO : caminho);
	}

	/** All keys of the configuration file, for the settings that ConfiguracaoDTO doesn't carry. */
	public static Properties lerPropriedades() {
		Path arquivo = caminhoDoArquivo();
		Properties propriedades = new Properties();
		try (InputStream entrada = Files.newInputStream(arquivo)) {
			propriedades.load(entrada);
		} catch (IOException e) {
			throw new IllegalStateException("Arquivo de configuração não encontrado: " + arquivo.toAbsolutePath(), e);
		}
		return propriedades;
	}

	public ConfiguracaoDTO lerConfigProperties() {
		Properties p = lerPropriedades();
		ConfiguracaoDTO dto = new ConfiguracaoDTO();
		dto.setNrVersao(p.getProperty("nrVersao"));
		dto.setBdUrl(p.getProperty("bdUrl"));
		dto.setBdUsuario(p.getProperty("bdUsuario"));
		dto.setBdSenha(p.getProperty("bdSenha"));
		dto.setBdTipo(p.getProperty("bdTipo"));
		dto.setTpSgdb(tipo(p.getProperty("tpSgdb")));
		dto.setBdUrl2(p.getProperty("bdUrl2"));
		dto.setBdUsuario2(p.getProperty("bdUsuario2"));
		dto.setBdSenha2(p.getProperty("bdSenha2"));
		dto.setBdTipo2(p.getProperty("bdTipo2"));
		dto.setTpSgdb2(tipo(p.getProperty("tpSgdb2")));
		dto.setBaseUnicoCliente(p.getProperty("baseUnicoCliente"));
		dto.setPgDumpCaminho(p.getProperty("pgDumpCaminho"));
		return dto;
	}

	private static TpSgdbType tipo(String valor) {
		return valor == null || valor.isBlank() ? null : TpSgdbType.valueOf(valor.trim());
	}
}
