package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaDigitalExternaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.validador.documentos.ValidadorPdf;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.DadosAssinaturaSistemaExternoDTO;

import jakarta.persistence.Lob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class FichaProcessoOcorrenciaAnexoReportVO {

	private static final Logger log = LoggerFactory.getLogger(FichaProcessoOcorrenciaAnexoReportVO.class);

	private static final String EXTENSAO_PDF = "pdf";

	private final String nmArquivo;
	private final String descricao;
	private String assinatura;
	private final Date dtAssinatura;
	/**
	 * Neither constructor fills arquivo; it stays null until set through the generated setter.
	 */
	@Lob
	private byte[] arquivo;
	
	public FichaProcessoOcorrenciaAnexoReportVO(AnexoVO ocorrenciaAnexo) {
		this.nmArquivo = ocorrenciaAnexo.getNome();
		this.descricao = ocorrenciaAnexo.getDescricao();
		this.assinatura = ocorrenciaAnexo.getAssinador();
		this.dtAssinatura = ocorrenciaAnexo.getDataAssinatura();
	}

	/**
	 * Cria um anexo apenas por nome/descrição, sem assinatura nem data.
	 */
	public FichaProcessoOcorrenciaAnexoReportVO(String nome, String descricao) {
		this.nmArquivo = nome;
		this.descricao = descricao;
		this.assinatura = null;
		this.dtAssinatura = null;
	}

	/**
	 * Converte a lista de anexos em sua representação para o relatório, preservando a ordem
	 * recebida, e acrescenta a cada anexo as assinaturas externas detectadas no arquivo.
	 * Retorna <code>null</code> quando não há anexos.
	 *
	 * @param anexos lista de anexos; pode ser <code>null</code> ou vazia
	 * @param diretorioArquivo diretório-base onde os arquivos dos anexos estão gravados; se
	 *        <code>null</code>, a verificação das assinaturas externas é ignorada
	 * @return lista com as assinaturas combinadas, ou <code>null</code> se vazia
	 */
	public static List<FichaProcessoOcorrenciaAnexoReportVO> converterAnexos(List<AnexoVO> anexos,
			String diretorioArquivo) {
		if (anexos == null || anexos.isEmpty()) {
			// Returns null rather than an empty list, so callers must check for null.
			return null;
		}
		List<FichaProcessoOcorrenciaAnexoReportVO> anexosDaOcorrencia = new ArrayList<>();
		for (AnexoVO ocorrenciaAnexo : anexos) {
			FichaProcessoOcorrenciaAnexoReportVO ficha = new FichaProcessoOcorrenciaAnexoReportVO(ocorrenciaAnexo);
			ficha.acrescentarAssinaturasExternas(ocorrenciaAnexo, diretorioArquivo);
			anexosDaOcorrencia.add(ficha);
		}
		return anexosDaOcorrencia;
	}

	/**
	 * Acrescenta ao campo de assinaturas do anexo, após as assinaturas já contidas nele, o
	 * texto das assinaturas externas detectadas no arquivo do anexo. Não faz nada quando não
	 * há assinaturas externas.
	 */
	private void acrescentarAssinaturasExternas(AnexoVO anexo, String diretorioArquivo) {
		String textoExterno = AssinaturaExternaTexto.formatar(detectarExternas(anexo, diretorioArquivo));
		if (textoExterno.isEmpty()) {
			return;
		}
		// Existing signer text stays first and external signatures follow after a newline; a null
		// or blank signer is replaced outright, avoiding a leading blank line.
		assinatura = assinatura == null || assinatura.isBlank()
				? textoExterno
				: assinatura + "\n" + textoExterno;
	}

	/**
	 * Detecta as assinaturas externas do arquivo do anexo. Devolve lista vazia quando não há
	 * diretório-base ou nome do arquivo local, o anexo não é PDF, o arquivo não existe, ou a
	 * análise falha, registrando um aviso nos dois últimos casos.
	 */
	private static List<AssinaturaVO> detectarExternas(AnexoVO anexo, String diretorioArquivo) {
		// Both checks run before ehPdf and resolverArquivo, which read getNomeArqLocal and would
		// fail on a null name.
		if (diretorioArquivo == null || anexo.getNomeArqLocal() == null) {
			return List.of();
		}
		if (!ehPdf(anexo)) {
			return List.of();
		}
		File arquivo = resolverArquivo(anexo, diretorioArquivo);
		if (!arquivo.exists()) {
			// Sem o arquivo, a ficha segue sem as assinaturas externas deste anexo.
			log.warn("Anexo {} nao encontrado em {}: a ficha sera gerada sem as assinaturas externas deste anexo.",
					anexo.getNome(), diretorioArquivo);
			return List.of();
		}
		// RuntimeException is caught as well, so any parser error yields an empty list rather than
		// a failed report.
		try {
			// An absent verification result also ends as an empty list.
			return new AssinaturaDigitalExternaControlador(new ValidadorPdf())
					.verificarAssinaturas(arquivo)
					.map(DadosAssinaturaSistemaExternoDTO::getSignatures)
					.map(AssinaturaVO::from)
					.orElse(List.of());
		} catch (IOException | RuntimeException e) {
			// Falha na análise não aborta o relatório.
			log.warn("Nao foi possivel analisar as assinaturas do anexo {}: a ficha sera gerada sem as assinaturas externas deste anexo.",
					anexo.getNome(), e);
			return List.of();
		}
	}

	/**
	 * Indica se o anexo é um PDF, pelo {@code formato} ou, na falta dele, pelo nome do arquivo
	 * local.
	 */
	private static boolean ehPdf(AnexoVO anexo) {
		String referencia = anexo.getFormato() != null ? anexo.getFormato() : anexo.getNomeArqLocal();
		// The check is endsWith("pdf") with no dot, after lowercasing, so "PDF", "pdf" and "x.Pdf"
		// all match.
		return referencia != null && referencia.toLowerCase().endsWith(EXTENSAO_PDF);
	}

	private static File resolverArquivo(AnexoVO anexo, String diretorioArquivo) {
		File arquivo = new File(anexo.getNomeArqLocal());
		// An absolute local name is used as is and the base directory is ignored; a relative one
		// is resolved under the base directory.
		return arquivo.isAbsolute() ? arquivo : new File(diretorioArquivo, anexo.getNomeArqLocal());
	}

}
