package br.com.seltebex.tramitacaoprocesso.controller.processo;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.comum.MontarDocumento;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.ordenacao.Ordenador;
import br.com.seltebex.utils.tratamento.TrataData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {

	private TramitacaoProcessoSessaoJwt sessaoJwt;

	private List<EtapaProcessoVO> carregarEtapasProcesso(List<ProcessoOcorrenciaModel> ocorrenciasProcesso, ProcessoOcorrenciaModel ocorrenciaVigente, ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, ProcessoDAO processoDAO, UUID idCliente,
			Boolean permiteSigiloParcial, PessoaVO pessoa, NivelDeAutoridadePapel papelUsuario, Boolean podeVisualizarDadosRequerente, EsMensagens esMensagens, Boolean acessoExterno) {
		List<EtapaProcessoVO> etapasVo = new ArrayList<>();
		Map<UUID, String> nomesUsuariosCriadores = new HashMap<>();
		List<EtapaProcessoModel> etapas = processo.getTipoProcesso().getEtapas();
		// Stages are processed in ascending sequencia, and this same ordered list is passed to
		// MontarDocumento.
		etapas = Ordenador.ordenarAsc(etapas, "sequencia");
		String cpfCnpj = requerentePrincipal != null ? requerentePrincipal.getCpfCnpj() : null;

		Boolean podeVisualizarSigiloParcial = true;
		// permiteSigiloParcial is unboxed here and must not be null. Visibility is restricted only
		// when both the flag and the process's sigiloParcial are true. The warning is added once
		// per call.
		if (permiteSigiloParcial && TRUE.equals(processo.getSigiloParcial())) {
			podeVisualizarSigiloParcial = validaSigiloParcialProcesso(ocorrenciasProcesso, ocorrenciaVigente, cpfCnpj, pessoa, papelUsuario);

			if (!podeVisualizarSigiloParcial) {
				esMensagens.adicionarNovoAviso("Processo em sigilo parcial.");
			}
		}

		AnexoControlador anexoControlador = new AnexoControlador(sessaoJwt);

		for (EtapaProcessoModel e : etapas) {
			EtapaProcessoVO etapaVo = new EtapaProcessoVO(e);

			// Obtendo as lista de ocorrências para uma determinada etapa
			List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>();
			for (ProcessoOcorrenciaModel oco : ocorrenciasProcesso) {
				if (oco.getEtapaProcesso().getIdEtapaProcesso() == e.getIdEtapaProcesso()) {
					ocorrencias.add(oco);
				}
			}

			// Verificando se a etapa possui ocorrências para ordenar e mapear como VO para exibir na tela
			if (ocorrencias == null || ocorrencias.isEmpty()) {
				// A stage with no occurrences is never marked concluded.
				etapaVo.setConcluido(FALSE);
			} else {
				// Descending codigo makes findFirst pick the newest occurrence and also sets the
				// order in which occurrences are shown.
				ocorrencias = Ordenador.ordenarDesc(ocorrencias, "codigo");

				// Primeira ocorrência não excluída, na ordem decrescente de código
				ProcessoOcorrenciaModel ocorrencia = ocorrencias.stream().filter(o -> !o.getSituacao().equals(SituacaoProcesso.EXCLUIDO)).findFirst().orElse(null);

				// Header fields come from the highest-code non-excluded occurrence, shown only
				// when it is not secret or the user may see partial secrecy. If every occurrence
				// is excluded, the fields stay unset.
				if ((ocorrencia != null && !TRUE.equals(ocorrencia.getSigilo())) || (ocorrencia != null && TRUE.equals(ocorrencia.getSigilo()) && podeVisualizarSigiloParcial)) {
					if (ocorrencia.getLocalTramitacao() != null) {
						etapaVo.setNomeLocal(ocorrencia.getLocalTramitacao().getNome());

						// Nome da entidade dona do local de tramitação da etapa, resolvido pelo IdCliente desse local
						UUID idClienteLocalEtapa = ocorrencia.getLocalTramitacao().getIdCliente();
						String nomeEntidade = nomeEntidadeDoLocalTramitacao(idClienteLocalEtapa);
						etapaVo.setNomeEntidade(nomeEntidade);
					}

					// Code 1 is the opening occurrence. The sender is the requesting local, or
					// else the requester's name, replaced by "Solicitado sigilo" when requester
					// data may not be viewed.
					if (ocorrencia.getCodigo() == 1) {
						if (processo.getLocalRequisicao() != null) {
							etapaVo.setNomeDe(processo.getLocalRequisicao().getNome());
						} else {
							etapaVo.setNomeDe(podeVisualizarDadosRequerente ? requerentePrincipal.getNome() : "Solicitado sigilo");
						}
					} else if (ocorrencia.getIdUsuarioCriador() != null && ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
						etapaVo.setNomeDe("Requerente Web");
					} else if (ocorrencia.getIdUsuarioCriador() != null) {
						String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador());
						etapaVo.setNomeDe(nomeUsuarioCriador);
					}

					if (ocorrencia.getAutor() != null) {
						PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo(), idCliente);
						etapaVo.setNomePara(pessoaScp != null ? pessoaScp.getNome() : null);
						etapaVo.setDataAceiteEletronico(ocorrencia.getDataAceiteEletronico());
					}
				}

				// Secret occurrences are removed only after the header was filled, so they never
				// reach the occurrence list, counts or attachments.
				if (!podeVisualizarSigiloParcial) {
					ocorrencias = ocorrencias.stream().filter(o -> !TRUE.equals(o.getSigilo())).collect(Collectors.toList());
				}

				// Cria os VO para popular o template e calcula a data de previsão pelo tempo máximo
				List<ProcessoOcorrenciaVO> ocorrenciasVoEtapa = ocorrencias.stream().map(ProcessoOcorrenciaVO::new).collect(Collectors.toList());

				Integer qtdDocumentosEtapa = 0;
				Integer qtdAnexosEtapa = 0;

				for (ProcessoOcorrenciaVO ocorrenciaVoEtapa : ocorrenciasVoEtapa) {

					ocorrenciaVoEtapa.setAnexos(new ArrayList<>());

					// The forecast is the occurrence's creation date plus the stage's tempoMaximo
					// in days. A creation on day 10 with tempoMaximo 5 gives day 15.
					Timestamp ocorrenciaDataFinalPrevisao = new Timestamp(TrataData.adicionarDiasToDate(ocorrenciaVoEtapa.getDataCriacao(), e.getTempoMaximo()).getTime());
					ocorrenciaVoEtapa.setDataPrevisao(ocorrenciaDataFinalPrevisao);

					// Ocorrência aguardando usa o documento do processo, quando houver
					String documento = null;
					// A waiting occurrence shows the process document instead of its own when the
					// process has one. The chosen text is written back to the VO at the next step.
					if ((SituacaoProcesso.AGUARDANDO.equals(ocorrenciaVoEtapa.getSituacao()) && processo.getDocumentoProcesso() != null)) {
						documento = processo.getDocumentoProcesso();
					} else {
						documento = ocorrenciaVoEtapa.getDocumento();
					}
					if (documento != null) {
						AnexoVO anexoVO = new AnexoVO("Documento", MontarDocumento.getDocumento(documento, processo, requerentePrincipal, ocorrenciaVoEtapa, etapas, sessaoJwt, idCliente), ocorrenciaVoEtapa.getCodigo());
						ocorrenciaVoEtapa.setDocumento(documento);
						ocorrenciaVoEtapa.setDocumentoMontado(anexoVO);
						qtdDocumentosEtapa++;
					}

					UUID idPessoaAnexo = retornaIdPessoaDonaDoAnexo(cpfCnpj, idCliente);
					List<AnexoVO> todosAnexos = new AnexoControlador(sessaoJwt).listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(processo.getIdProcesso(), ocorrenciaVoEtapa.getIdProcessoOcorrencia(),
							idCliente, acessoExterno, idPessoaAnexo);

					// Fora do acesso externo e sem idCliente, resolve o nome do criador localmente, com cache por usuário
					if (!Boolean.TRUE.equals(acessoExterno) && idCliente == null) {
						// The name cache is shared by every stage and occurrence in this call, so
						// each creator is resolved at most once per call.
						preencherNomeUsuarioCriadorDosAnexos(todosAnexos, nomesUsuariosCriadores, id -> new ContaControlador().obterNomeUsuario(id));
					}

					if (todosAnexos != null && !todosAnexos.isEmpty()) {
						// Fora do acesso externo e sem idCliente, preenche os assinantes de cada anexo
						if (!Boolean.TRUE.equals(acessoExterno) && idCliente == null) {
							anexoControlador.preencherAssinantes(todosAnexos);
						}
						ocorrenciaVoEtapa.getAnexos().addAll(todosAnexos);
						qtdAnexosEtapa += todosAnexos.size();
					}

					if (ocorrenciaVoEtapa.getAutor() != null) {
						PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrenciaVoEtapa.getAutor().getCodigo(), idCliente);
						ocorrenciaVoEtapa.setNomeAutor(pessoaScp != null ? pessoaScp.getNome() : null);
					}

					// O usuário de integração web é exibido como "Requerente Web"
					if (ocorrenciaVoEtapa.getIdUsuarioCriador() != null && ocorrenciaVoEtapa.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
						ocorrenciaVoEtapa.setNomeUsuarioCriador("Requerente Web");
					} else {
						ocorrenciaVoEtapa.setNomeUsuarioCriador(new ContaControlador().obterNomeUsuario(ocorrenciaVoEtapa.getIdUsuarioCriador()));
					}

					if (ocorrenciaVoEtapa.getIdUsuarioAtualizador() != null && ocorrenciaVoEtapa.getIdUsuarioAtualizador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
						ocorrenciaVoEtapa.setNomeUsuarioAtualizador("Requerente Web");
					} else {
						ocorrenciaVoEtapa.setNomeUsuarioAtualizador(new ContaControlador().obterNomeUsuario(ocorrenciaVoEtapa.getIdUsuarioAtualizador()));
					}
				}

				etapaVo.setOcorrencias(ocorrenciasVoEtapa);

				etapaVo.setQtdDocumentos(qtdDocumentosEtapa);
				etapaVo.setQtdAnexos(qtdAnexosEtapa);

				// Computed on the list after secret occurrences were filtered out, so a stage
				// whose only current occurrence is secret shows as concluded to a user who cannot
				// view partial secrecy.
				boolean possuiOcorrenciaVigente = ocorrencias.stream().anyMatch(o -> TRUE.equals(o.getVigente()));

				// A etapa está concluída quando nenhuma de suas ocorrências está vigente
				if (possuiOcorrenciaVigente) {
					etapaVo.setConcluido(FALSE);
				} else {
					etapaVo.setConcluido(TRUE);
				}
			}

			etapasVo.add(etapaVo);
		}

		// The result is re-sorted by sequencia, so callers receive stages in ascending order.
		etapasVo = Ordenador.ordenarAsc(etapasVo, "sequencia");

		return etapasVo;
	}

	/**
	 * Verifica se a ocorrência vigente referencia um local que foi excluído; nesse caso registra
	 * um erro, pois a tramitação não pode prosseguir sem que seja informado um novo local.
	 *
	 * @return true se deve bloquear a conclusão (local excluído); false caso contrário.
	 */
	boolean vigenteComLocalExcluido(ProcessoOcorrenciaModel ocorrenciaVigente, EsMensagens esMensagens) {
		// A null current occurrence never blocks.
		if (ocorrenciaVigente != null && ocorrenciaVigente.localExcluido()) {
			esMensagens.adicionarNovoErro("O local da ocorrência vigente foi excluído; não é possível continuar a tramitação sem informar um novo local.");
			return true;
		}
		return false;
	}

	/**
	 * Preenche o {@code nomeUsuarioCriador} de cada anexo: o usuário de integração web recebe
	 * "Requerente Web"; os demais nomes são resolvidos uma única vez por usuário, usando o cache.
	 */
	static void preencherNomeUsuarioCriadorDosAnexos(List<AnexoVO> anexos, Map<UUID, String> cache, Function<UUID, String> resolvedorNome) {
		// A null list is left as is.
		if (anexos == null) {
			return;
		}
		UUID idUsuarioIntegracao = UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d");
		for (AnexoVO anexo : anexos) {
			UUID idCriador = anexo.getIdUsuarioCriador();
			// Attachments without a creator keep their current name.
			if (idCriador == null) {
				continue;
			}
			if (idCriador.equals(idUsuarioIntegracao)) {
				anexo.setNomeUsuarioCriador("Requerente Web");
			} else {
				// containsKey is checked instead of get, so a null name from the resolver is
				// cached too and that user is not looked up again.
				if (!cache.containsKey(idCriador)) {
					cache.put(idCriador, resolvedorNome.apply(idCriador));
				}
				anexo.setNomeUsuarioCriador(cache.get(idCriador));
			}
		}
	}

}
