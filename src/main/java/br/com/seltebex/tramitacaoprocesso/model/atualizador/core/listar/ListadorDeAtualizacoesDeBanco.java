/*
 * Finds update classes on the classpath, instantiates them, and returns those newer than the
 * database's current version. File names come either from the jar or war holding this class or
 * from the class directory tree, and each is kept only if it matches the
 * versaoN/.../AtualizacaoNNN.class pattern. Each match is loaded by reflection with a version
 * built from two number groups, then filtered against the version from VersaoUtil and sorted
 * ascending. The highest version seen among all files is returned as well.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.VersaoUtil;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class ListadorDeAtualizacoesDeBanco {

	/**
	 * Group 2 is the digits after "versao" (possibly none) and group 5 the three digits before
	 * ".class", which together form the version: .../versao2/Atualizacao015.class gives 2.015, and
	 * an empty group 2 gives .015, that is 0.015.
	 */
	private final Pattern PATTERN_ATUALIZACAO=java.util.regex.Pattern.compile("^(.*br/com/seltebex/tramitacaoprocesso/model/atualizador/atualizacoes/versao)(\\d*)(.*)(Atualizacao)([0-9][0-9][0-9])(\\.class)$");
	private final String CAMINHO_PARA_VERSOES = "/br/com/seltebex/tramitacaoprocesso/model/atualizador/atualizacoes";

	public ListagemDasAtualizacoes listarAtualizacoesPendentes() {
		Double versaoAtualDoBanco = buscarVersaoDoBanco();
		List<String> nomesDosArquivosAtualizacoes = listarArquivosDasAtualizacoes();
		// Starts at 0, so with no update files the listing reports version 0.
		double ultimoNumeroVersao = 0;
		List<AtualizacaoDeBancoBase> atualizacoesPendentes = new ArrayList<>();
		for (String nomeDoArquivo : nomesDosArquivosAtualizacoes) {
			AtualizacaoDeBancoBase atualizacao = instanciaAtualizacao(nomeDoArquivo);
			// Strictly greater, so the update equal to the stored version counts as already
			// applied.
			if (atualizacao.getVersaoDaAtualizacao() > versaoAtualDoBanco) {
				atualizacoesPendentes.add(atualizacao);
			}
			// Tracked over every file, pending or not, so it reports the newest update present.
			if (atualizacao.getVersaoDaAtualizacao() > ultimoNumeroVersao) {
				ultimoNumeroVersao = atualizacao.getVersaoDaAtualizacao();
			}
		}
		Collections.sort(atualizacoesPendentes, new AtualizacaoBancoComparator());
		ListagemDasAtualizacoes listagem = new ListagemDasAtualizacoes();
		listagem.setAtualizacoesPendentes(atualizacoesPendentes);
		listagem.setUltimoNumeroVersao(ultimoNumeroVersao);
		return listagem;
	}

	private List<String> listarArquivosDasAtualizacoes() {
		String codeLocationPath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		// Inside a jar or war the code location contains "!" or ends with the archive name;
		// otherwise it is read as a class directory.
		if(codeLocationPath.contains(".jar!") || codeLocationPath.contains(".war!")
				|| codeLocationPath.endsWith(".jar") || codeLocationPath.endsWith(".war")) {
			return listarArquivosDasAtualizacoesJar(codeLocationPath);
		} else {
			return listarArquivosDasAtualizacoesEclipse();
		}
	}

	private List<String> listarArquivosDasAtualizacoesJar(String codeLocationPath) {
		List<String> nomesDosArquivosAtualizacoes = new ArrayList<>();
		// Keeps the archive path before the first "!", if any, and drops a leading "file:" so File
		// can open it.
		String jarFilePath = codeLocationPath.contains("!")
				? codeLocationPath.substring(0, codeLocationPath.indexOf("!")) : codeLocationPath;
		if(jarFilePath.startsWith("file:")) {
			jarFilePath = jarFilePath.substring(5);
		}
		File jarFile = new File(jarFilePath);
		try (JarFile jar = new JarFile(jarFile)) {
            Enumeration<JarEntry> entries = jar.entries(); // gives ALL entries in jar
            while (entries.hasMoreElements()) {
            	String nomeDoArquivo = entries.nextElement().getName();
            	// Backslashes become slashes and doubled slashes collapse, so the pattern, written
            	// with '/', can match.
            	nomeDoArquivo = nomeDoArquivo.replaceAll("\\\\", "/");
            	nomeDoArquivo = nomeDoArquivo.replaceAll("//", "/");
            	if (PATTERN_ATUALIZACAO.matcher(nomeDoArquivo).matches()) {
					nomesDosArquivosAtualizacoes.add(nomeDoArquivo);
				}
            }
        }
		catch (IOException e) {
			throw new RuntimeException("Falha ao tentar listar as atualizações dentro do jar ", e);
		}
		return nomesDosArquivosAtualizacoes;
	}

	private List<String> listarArquivosDasAtualizacoesEclipse() {
		List<String> nomesDosArquivosAtualizacoes = new ArrayList<>();
		// Resolved from the classpath root, and only two levels are walked: one subdirectory per
		// version, each holding the update class files.
		URL url = TramitacaoProcessoAtualizador.class.getResource(CAMINHO_PARA_VERSOES);
		try {
			File versoes = new File(url.toURI());
			for (File versao : versoes.listFiles()) {
				for (File atualizacao : versao.listFiles()) {
					String nomeDoArquivo = atualizacao.getAbsolutePath();
					nomeDoArquivo = nomeDoArquivo.replaceAll("\\\\", "/");
					nomeDoArquivo = nomeDoArquivo.replaceAll("//", "/");
					if (PATTERN_ATUALIZACAO.matcher(nomeDoArquivo).matches()) {
						nomesDosArquivosAtualizacoes.add(nomeDoArquivo);
					}
				}
			}
		} catch (URISyntaxException e) {
			throw new RuntimeException("Falha ao tentar listar as atualizações rodando pelo eclipse ", e);
		}
		return nomesDosArquivosAtualizacoes;
	}

	private Double buscarVersaoDoBanco() {
		return new VersaoUtil().buscarVersaoDoBanco();
	}

	@SuppressWarnings("unchecked")
	private AtualizacaoDeBancoBase instanciaAtualizacao(String nomeCompletoDoArquivo) {
		String nomeCompletoDaClasse = nomeCompletoDoArquivo;
		try {
			nomeCompletoDaClasse = nomeCompletoDaClasse.replaceAll("/", ".");
			// Cuts the dotted path down to the package-qualified name, e.g.
			// /x/classes/br/com/.../versao2/Atualizacao015.class becomes
			// br.com....versao2.Atualizacao015.class; lastIndexOf picks the last occurrence if the
			// prefix repeats.
			nomeCompletoDaClasse = nomeCompletoDaClasse.substring(
					nomeCompletoDaClasse.lastIndexOf("br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes"));
			// Strips the class-file suffix, leaving a name Class.forName can load.
			nomeCompletoDaClasse = nomeCompletoDaClasse.replaceAll(".class", "");
			Class<? extends AtualizacaoDeBancoBase> clazz = Class.forName(nomeCompletoDaClasse)
					.asSubclass(AtualizacaoDeBancoBase.class);
			// Rewrites the original path with the same pattern into "$2.$5", e.g. "2.015", then
			// parses it; the subclass needs a public constructor taking a Double.
			Double versaoDaAtualizacao = Double.parseDouble(nomeCompletoDoArquivo.replaceAll(PATTERN_ATUALIZACAO.toString(), "$2.$5"));
			Constructor<AtualizacaoDeBancoBase> construtor =  (Constructor<AtualizacaoDeBancoBase>) clazz
					.getConstructor(Double.class);
			AtualizacaoDeBancoBase atualizacao = construtor.newInstance(versaoDaAtualizacao);
			return atualizacao;
		} catch (Exception e) {
			throw new RuntimeException("Erro ao tentar instanciar atualizacao: " + nomeCompletoDaClasse, e);
		}
	}

}
