package br.com.seltebex.tramitacaoprocesso.controller.processo;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaAnexoQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfAssinaturaGuard;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AssinaturaAnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.tratamento.TrataData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {

	private TramitacaoProcessoSessaoJwt sessaoJwt;

	private ProcessoAnexoModel criarNovoAnexo(ProcessoDAO processoDao, AnexoOcorrenciaVO anexoVo, Integer codigoAnexo,
			ProcessoModel processo, ProcessoOcorrenciaModel ocorrencia, ParametroModel parametro, Conexao conexao) {
		ProcessoAnexoModel anexo = anexoVo.popularProcessoAnexoModelAtravesDoFormulario(new ProcessoAnexoModel());
		StringBuilder anexoBuilder = new StringBuilder("");
		if (anexo.getNome().contains("lote_ocorrencia")) {
			anexo.setNome(anexo.getNome().replace("?", ocorrencia.getCodigo().toString()));
		}
		anexo.setCodigo(codigoAnexo);
		anexo.setProcesso(processo);
		anexo.setEtapaProcesso(processo.getEtapaProcesso());
		anexo.setProcessoOcorrencia(ocorrencia);

		if (anexoVo.getIdDocumentoMesaVirtual() != null) {
			// Bytes originais para verificar se o PDF ja esta assinado; o base64
			// persistido e o original assinado ou o documento modificado.
			DocumentoAssinaturaModel ultimaAssinatura = new DocumentoDAO(conexao)
					.buscarUltimoAssinaturaPorIdDocumento(anexoVo.getIdDocumentoMesaVirtual());
			UUID idDocumentoAssinatura = (ultimaAssinatura != null) ? ultimaAssinatura.getIdDocumentoAssinatura() : null;

			AnexoControlador anexoControlador = new AnexoControlador();
			byte[] bytesOriginais = anexoControlador.obterDocBytesOriginais(anexoVo.getIdDocumentoMesaVirtual(),
					idDocumentoAssinatura, processo.getIdCliente());

			byte[] bytesParaPersistir = escolherBytesParaPersistir(bytesOriginais,
					() -> anexoControlador.obterDocModificado(anexoVo.getIdDocumentoMesaVirtual(),
							idDocumentoAssinatura, processo.getIdCliente()));

			anexoBuilder.append("data:application/pdf;base64,")
					.append(Base64.getEncoder().encodeToString(bytesParaPersistir));
		} else {
			anexoBuilder.append(anexoVo.getAnexo());
		}
		anexo.setAnexo(anexoBuilder.toString(), parametro.getDiretorioArquivo());
		anexo.setExcluido(false);
		anexo.setSinalizado(anexoVo.getSinalizar() != null && anexoVo.getSinalizar());

		if (anexoVo.getDescricao().equals("Documento contendo anexo de processos vinculados")) {
			anexo.setPaginado(false);
		} else {
			anexo.setPaginado(anexoVo.getPaginar());
		}

		if (anexo.getMime().contains("pdf")) {
			Integer qtdPaginas = PDFUtil
					.obterQuantidadePaginas(Base64.getDecoder().decode(anexoVo.getAnexo().split(",")[1]));
			anexo.setQuantidadepaginas(qtdPaginas);
		}
		anexo.setModeloDocumento(anexoVo.getModeloDocumento());
		anexo.setVisualizaWeb(true);
		return processoDao.gravar(anexo);
	}

	/**
	 * Em PDFs ja assinados persiste os bytes originais, preservando a
	 * assinatura. Em PDFs nao assinados, usa os bytes modificados.
	 */
	public static byte[] escolherBytesParaPersistir(byte[] bytesOriginais,
			Supplier<byte[]> bytesModificados) {
		return PdfAssinaturaGuard.possuiAssinatura(bytesOriginais) ? bytesOriginais : bytesModificados.get();
	}

	/**
	 * Codigo sequencial da proxima assinatura do anexo: maior codigo existente + 1
	 * (1 se nao houver nenhuma).
	 */
	static int proximoCodigoAssinatura(List<ProcessoAnexoAssinaturaModel> assinaturas) {
		return assinaturas.stream().map(ProcessoAnexoAssinaturaModel::getCodigo).filter(Objects::nonNull)
				.max(Integer::compare).orElse(0) + 1;
	}

	/**
	 * Garante que o anexo existe, nao esta excluido e pertence ao processo
	 * informado.
	 */
	static void exigirAnexoDoProcesso(ProcessoAnexoModel anexo, ProcessoModel processo) {
		if (anexo == null || Boolean.TRUE.equals(anexo.getExcluido()) || anexo.getProcesso() == null
				|| !anexo.getProcesso().getIdProcesso().equals(processo.getIdProcesso())) {
			throw new TramitacaoProcessoBusinessException("Anexo nao encontrado.");
		}
	}

	private ProcessoAnexoModel atualizarAnexoExistente(ProcessoDAO processoDao, AnexoOcorrenciaVO anexoVo,
			Integer codigoAnexo, ProcessoModel processo, ProcessoOcorrenciaModel ocorrencia, ParametroModel parametro) {
		ProcessoAnexoModel anexo = processoDao.buscarProcessoAnexoPorIdProcessoAnexo(anexoVo.getId());
		exigirAnexoDoProcesso(anexo, processo);
		if (anexo.getMime().contains("pdf")) {
			Integer qtdPaginas = PDFUtil.obterQuantidadePaginas(
					Base64.getDecoder().decode(anexo.getAnexo(parametro.getDiretorioArquivo()).split(",")[1]));
			anexo.setQuantidadepaginas(qtdPaginas);
		}
		if (anexo.getProcessoOcorrencia().getIdProcessoOcorrencia()
				.equals(ocorrencia.getIdProcessoOcorrencia())) {
			anexo.setCodigo(codigoAnexo);
		}
		anexo.setSinalizado(anexoVo.getSinalizar() != null && anexoVo.getSinalizar());
		return processoDao.gravar(anexo);
	}

	private ProcessoAnexoModel processarAssinatura(ProcessoDAO processoDao, ProcessoAnexoModel anexo,
			ProcessoOcorrenciaModel ocorrencia, ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal,
			BrasaoModel brasao, String urlConsultaAnexoAssinado, ParametroModel parametro, Conexao conexao,
			OcorrenciaProcessoVO ocorrenciaVo, AnexoOcorrenciaVO anexoVo) {
		// Trava o anexo para assinatura antes de ler as assinaturas ja existentes.
		new ProcessoAnexoDAO(conexao).travarParaAssinatura(anexo.getIdProcessoAnexo());
		List<ProcessoAnexoAssinaturaModel> assinaturas = processoDao.listarAssinaturasAnexo(anexo.getIdProcessoAnexo());
		Boolean jaAssinou = assinaturas.stream()
				.anyMatch(a -> sessaoJwt.getIdUsuario().equals(a.getIdUsuarioCriador()));
		if (!jaAssinou) {
			ProcessoAnexoAssinaturaModel assinatura = new ProcessoAnexoAssinaturaModel();
			assinatura.setCodigo(proximoCodigoAssinatura(assinaturas));
			assinatura.setAnexo(anexo);
			assinatura.setProcessoOcorrencia(ocorrencia);
			assinatura.setEtapaProcesso(processo.getEtapaProcesso());
			boolean assinaturaLogin = Boolean.TRUE.equals(ocorrenciaVo.getAssinaturaLogin());
			boolean identificacaoPorCertificado = AssinaturaAnexoControlador.usarIdentificacaoPorCertificado(anexo,
					assinaturaLogin, ocorrenciaVo.getIdentificacaoPorCertificado());
			if (!assinaturaLogin && !identificacaoPorCertificado
					&& AssinaturaAnexoControlador.usarFluxoQualificado(anexo)) {
				// Fluxo qualificado: finaliza e grava a assinatura na mesma conexao.
				AssinaturaAnexoQualificadaControlador.finalizarEGravarNaTransacao(conexao, processoDao, parametro.getDiretorioArquivo(),
						assinatura, idAssinaturaPendenteDoAnexo(ocorrenciaVo, anexoVo), assinaturaBase64DoAnexo(ocorrenciaVo, anexoVo));
			} else {
				assinatura = processoDao.gravar(assinatura);
				if (assinaturaLogin) {
					ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
							.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
					assinatura.setArtigoDecretoAssinatura(decreto);
					assinatura = new AssinaturaAnexoControlador().assinarComLogin(this.sessaoJwt, processo,
							requerentePrincipal, assinatura, assinaturas, urlConsultaAnexoAssinado, anexo,
							parametro.getDiretorioArquivo(), brasao);
				} else if (identificacaoPorCertificado) {
					ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
							.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
					assinatura.setArtigoDecretoAssinatura(decreto);
					assinatura = new AssinaturaAnexoControlador().assinarComIdentificacaoPorCertificado(processo,
							requerentePrincipal, assinatura, assinaturas, urlConsultaAnexoAssinado, anexo,
							ocorrenciaVo.getCertificado(), parametro.getDiretorioArquivo(), brasao);
				} else {
					assinatura = new AssinaturaAnexoControlador().assinar(assinatura, processo, requerentePrincipal,
							anexo, ocorrenciaVo.getCertificado(), urlConsultaAnexoAssinado, assinaturas,
							parametro.getDiretorioArquivo(), brasao);
				}
				assinatura = processoDao.gravar(assinatura);
			}
		}
		return anexo;
	}

	private void excluirAnexos(List<AnexoOcorrenciaVO> anexosExcluidos, ProcessoDAO processoDao) {
		for (AnexoOcorrenciaVO anexoExcluido : anexosExcluidos) {
			ProcessoAnexoModel anexo = processoDao.buscarProcessoAnexoPorIdProcessoAnexo(anexoExcluido.getId());
			if (anexo != null) {
				List<ProcessoAnexoAssinaturaModel> anexoAssinaturas = processoDao
						.listarAssinaturasAnexo(anexoExcluido.getId());
				anexoAssinaturas.stream().forEach(aa -> {
					processoDao.excluir(aa);
				});
				anexo.setAssinaturas(null);
				processoDao.excluir(anexo);
			}
		}
	}

	private String getDigit(String code) {
		if (code == null || code.isBlank()) {
			return "";
		}

		int resto = calcularDividendo(code, 2, 7) % 11;
		if (resto == 0) {
			return "1";
		} else if (resto == 1) {
			return "0";
		}
		return Integer.toString(11 - resto);
	}

	private Integer calcularDividendo(String code, int lowerValue, int higherValue) {
		int dividendo = 0;
		int multiplicador = lowerValue;

		for (int i = code.length(); i > 0; i--) {
			dividendo += Integer.parseInt(Character.toString(code.charAt(i - 1))) * multiplicador++;

			if (multiplicador > higherValue) {
				multiplicador = lowerValue;
			}
		}

		return dividendo;
	}

	public List<AnexoVO> carregarAnexoListagem(UUID idProcesso) {
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
		return carregarAnexoListagem(idProcesso, idClienteProcesso);
	}

	public List<AnexoVO> carregarAnexoListagem(UUID idProcesso, UUID idClienteProcesso) {
		List<AnexoVO> anexosVo = new ArrayList<>();

		List<ProcessoAnexoModel> anexos = new ArrayList<>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			ProcessoModel processoModel = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			if (processoModel.getTramitaEntreEntidades() != null && processoModel.getTramitaEntreEntidades()) {
				idClienteProcesso = null;
			}

			anexos = processoDao.listarAnexo(idProcesso, idClienteProcesso);
		}

		for (ProcessoAnexoModel anexo : anexos) {
			Integer codOcorrencia = (anexo.getProcessoOcorrencia() != null) ? anexo.getProcessoOcorrencia().getCodigo()
					: null;
			AnexoVO anexoVo = new AnexoVO(anexo, null, codOcorrencia, null, false);

			try (Conexao conexao = new Conexao(sessaoJwt)) {
				List<ProcessoAnexoAssinaturaModel> assinaturas = new ProcessoDAO(conexao)
						.listarAssinaturasAnexo(anexo.getIdProcessoAnexo());
				if (sessaoJwt.getIdUsuario() != null) {
					Boolean jaAssinou = assinaturas.stream()
							.anyMatch(a -> sessaoJwt.getIdUsuario().equals(a.getIdUsuarioCriador()));
					anexoVo.setUsuarioJaAssinou(jaAssinou);
				}
			}

			anexosVo.add(anexoVo);
		}
		return anexosVo;
	}

	public EsMensagens validarProcesso(OcorrenciaProcessoVO ocorrencia, TipoFluxoProcessoModel assunto,
			EtapaProcessoModel etapa, ParametroModel parametro, UUID idCliente,
			ArtigoDecretoAssinaturaModel decretoVigente, List<String> listaNomesAnexos) {
		EsMensagens esMensagens = new EsMensagens();

		if (ocorrencia.getDescricao() == null || ocorrencia.getDescricao().isBlank()) {
			esMensagens.adicionarNovoErro("Descrição é obrigatório.");
		}

		if (ocorrencia.getSituacao() == null) {
			esMensagens.adicionarNovoErro("Situação é obrigatório.");
		} else {
			if (SituacaoProcesso.CONCLUIDO.equals(ocorrencia.getSituacao())) {
				if (SimNao.N.equals(etapa.getConcluir())) {
					esMensagens.adicionarNovoErro("Etapa não permite concluir.");
				}
			} else if (SituacaoProcesso.CANCELADO.equals(ocorrencia.getSituacao())
					|| SituacaoProcesso.SUSPENSO.equals(ocorrencia.getSituacao())) {
				if (SimNao.N.equals(etapa.getIndefirir())) {
					esMensagens.adicionarNovoErro("Etapa não permite indefirir.");
				}
			}
		}

		if (validarLocalEAutor(ocorrencia, assunto)) {
			if (ocorrencia.getIdLocalTramitacao() == null) {
				esMensagens.adicionarNovoErro("Local é obrigatório.");
			}

			if (ocorrencia.getCodigoAutor() == null) {
				esMensagens.adicionarNovoErro("Autor é obrigatório.");
			}
		}

		if (ocorrencia.getIdProcessoOcorrencia() == null && idCliente == null) {
			validarCertificado(ocorrencia, etapa, esMensagens);
			validarAnexos(ocorrencia, etapa, assunto, parametro, decretoVigente, listaNomesAnexos, esMensagens);
		}

		return esMensagens;
	}

	private boolean validarLocalEAutor(OcorrenciaProcessoVO ocorrencia, TipoFluxoProcessoModel assunto) {
		return SituacaoProcesso.ENCAMINHADO.equals(ocorrencia.getSituacao())
				&& !Boolean.TRUE.equals(ocorrencia.getOcorrenciaExtra()) && SimNao.S.equals(assunto.getInterno());
	}

	/**
	 * O anexo tem prioridade; cai no id/base64 da ocorrencia quando o anexo nao
	 * traz assinatura propria.
	 */
	static UUID idAssinaturaPendenteDoAnexo(OcorrenciaProcessoVO ocorrenciaVo, AnexoOcorrenciaVO anexoVo) {
		return (anexoVo != null && anexoVo.getIdAssinaturaPendente() != null) ? anexoVo.getIdAssinaturaPendente()
				: ocorrenciaVo.getIdAssinaturaPendente();
	}

	static String assinaturaBase64DoAnexo(OcorrenciaProcessoVO ocorrenciaVo, AnexoOcorrenciaVO anexoVo) {
		return (anexoVo != null && anexoVo.getAssinaturaBase64() != null) ? anexoVo.getAssinaturaBase64()
				: ocorrenciaVo.getAssinaturaBase64();
	}

	/**
	 * True se ha qualquer assinatura qualificada preparada (id pendente da
	 * ocorrencia ou de algum anexo). Usado para nao exigir certificado B64 nesse
	 * caso.
	 */
	static boolean temAssinaturaQualificadaPreparada(OcorrenciaProcessoVO ocorrencia) {
		if (ocorrencia.getIdAssinaturaPendente() != null) {
			return true;
		}
		return ocorrencia.getAnexos() != null && ocorrencia.getAnexos().stream()
				.anyMatch(anexo -> anexo.getIdAssinaturaPendente() != null);
	}

	/**
	 * Certificado B64 obrigatorio para identificacao por certificado sem
	 * assinatura com login, quando a etapa tentara assinar algum anexo.
	 */
	static boolean exigeCertificadoParaIdentificacao(OcorrenciaProcessoVO ocorrencia, EtapaProcessoModel etapa) {
		boolean assinaturaSeraTentada = etapa != null && ((SimNao.S.equals(etapa.getPermiteAssinatura()) && Boolean.TRUE.equals(ocorrencia.getAssinar())) || SimNao.S.equals(etapa.getObrigaAssinatura()));

		return Boolean.TRUE.equals(ocorrencia.getIdentificacaoPorCertificado())
				&& !Boolean.TRUE.equals(ocorrencia.getAssinaturaLogin())
				&& (ocorrencia.getCertificado() == null || ocorrencia.getCertificado().isBlank())
				&& assinaturaSeraTentada
				&& ocorrencia.getAnexos() != null
				&& ocorrencia.getAnexos().stream().anyMatch(a -> Boolean.TRUE.equals(a.getAssinar()));
	}

	private void validarCertificado(OcorrenciaProcessoVO ocorrencia, EtapaProcessoModel etapa, EsMensagens esMensagens) {
		if (ocorrencia.getCertificado() != null && !ocorrencia.getCertificado().isBlank()) {
			X509Certificate cert = null;
			byte[] encodedCert = Base64.getDecoder().decode(ocorrencia.getCertificado());
			try (ByteArrayInputStream inputStream = new ByteArrayInputStream(encodedCert)) {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				cert = (X509Certificate) certFactory.generateCertificate(inputStream);

				if (cert != null) {
					try {
						cert.checkValidity();
					} catch (CertificateExpiredException | CertificateNotYetValidException e) {
						esMensagens.adicionarNovoErro("Certificado expirou em "
								+ TrataData.getDate(cert.getNotAfter(), "dd/MM/yyyy") + ".");
					}
				}
			} catch (IOException e) {
				esMensagens.adicionarNovoErro("Erro ao montar certificado.");
			} catch (CertificateException e) {
				esMensagens.adicionarNovoErro("Erro ao montar certificado.");
			}
		} else if (exigeCertificadoParaIdentificacao(ocorrencia, etapa)) {
			esMensagens.adicionarNovoErro("Selecione o certificado digital para assinar com identificação por certificado.");
		} else if (ocorrencia.getAssinar() && !ocorrencia.getAssinaturaLogin()
				&& !temAssinaturaQualificadaPreparada(ocorrencia)) {
			esMensagens.adicionarNovoErro("Não foi selecionado nenhum certificado.");
		}
	}

}
