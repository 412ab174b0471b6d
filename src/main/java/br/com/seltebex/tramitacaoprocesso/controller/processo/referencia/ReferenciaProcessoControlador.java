/*
 * Collects and merges process attachments into one PDF, and looks up, sets and lists process
 * references. For each attachment it uses the newest non-deleted signed version when one exists.
 * It keeps only content that is a base64 PDF data URI, decodes it, concatenates it and paginates
 * the result. Every public method opens its own Conexao from the session JWT in try-with-resources
 * and builds its DAOs on it, so calls share no database state; the session field is the only
 * state. Several lookups catch Throwable, print it and return null instead of a listing.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.referencia;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.ConcatenarPdfs;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.PaginarVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoListagemVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class ReferenciaProcessoControlador {
	
	/**
	 * Used to open each Conexao and, through ComumControlador, to resolve the client id for the
	 * shared PROCESSO tables.
	 */
	private final TramitacaoProcessoSessaoJwt sessaoJwt;
	/**
	 * Attachment content is treated as PDF only when it carries this data-URI prefix;
	 * concatenarAnexos strips it again before base64 decoding.
	 */
	private static final String MIME_TYPE_PDF = "data:application/pdf;base64,";
	
    public ReferenciaProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    	this.sessaoJwt = sessaoJwt;
    }
    
    /**
     * Wraps buscarAnexoPorIdsProcesso and adds a text form of the merged file, the prefix followed
     * by the base64 of its bytes, for callers that embed the PDF as a data URI.
     */
    public ReferenciaProcessoAnexoVO buscarAnexoPorIdsProcessoParaOcorrencia(List<UUID> idsProcessosSelecionados, UUID idProcesso) {
    	
    	ReferenciaProcessoAnexoVO retorno = this.buscarAnexoPorIdsProcesso(idsProcessosSelecionados, idProcesso);
    	StringBuilder anexoBuilder = new StringBuilder("");
    	anexoBuilder
			.append(MIME_TYPE_PDF)
			.append(Base64.getEncoder().encodeToString(retorno.getArquivo()));
		retorno.setArquivoTexto(anexoBuilder.toString());
    	
    	return retorno;
    }
    
    /**
     * Works in two modes: when the list is null and idProcesso is given, only that process's
     * attachments are merged; otherwise the list is iterated and idProcesso is ignored. If both
     * are null, iterating the null list throws, and the catch below turns that into the not-found
     * exception.
     */
    public ReferenciaProcessoAnexoVO buscarAnexoPorIdsProcesso(List<UUID> idsProcessosSelecionados, UUID idProcesso) {    	
    	List<String> nomesAnexos = new ArrayList<>();
    	List<ProcessoAnexoModel> anexos = new ArrayList<>();
    	boolean arquivosNaoPdf = false;
    	EsMensagens msg = new EsMensagens();
    	    	
    	// The same client id drives the parameter lookup and every listarAnexo call, so all
    	// attachments come from that client's tables.
    	UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
    	
    	try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
    		ParametroDAO parametroDao = new ParametroDAO(conexao);
			ParametroModel parametro = parametroDao.buscarParametroPorIdCliente(idClienteProcesso);		 			
 			// The storage directory from the client parameters is passed to getAnexo, getLenght
 			// and the concatenator, which resolve attachment content through it.
 			String diretorio = parametro.getDiretorioArquivo();
			
			if(idsProcessosSelecionados == null && idProcesso != null) {
	 			anexos = processoDao.listarAnexo(idProcesso, idClienteProcesso);
	 			for (ProcessoAnexoModel anexo : anexos) {
	 				List<ProcessoAnexoAssinaturaModel> assinaturas = processoDao.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
	 				// Chooses the signature with the highest codigo among those with no
	 				// dataExclusao. For example, codes 3 (deleted), 2 and 1 give 2. An empty list,
	 				// or one where all are deleted, gives null, and the unsigned attachment is
	 				// used instead.
	 				ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
							.filter(assinatura -> assinatura.getDataExclusao() == null) // Filtra os não deletados
							.max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo)) // Pega o maior Codigo
							.orElse(null);
	 				
	 				if(ultimaAssinatura != null) {
	 					// Reloads the chosen signature by its id to reach its own anexo, whose
	 					// content replaces the original attachment's.
	 					ProcessoAnexoAssinaturaModel assinatura = processoDao.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());
	 					String nomeTemp = assinatura.getAnexo().getAnexo(diretorio);
	 					// This single-process branch accepts content that contains the prefix
	 					// anywhere; the list branch below requires it at the start.
	 					if(nomeTemp.contains(MIME_TYPE_PDF))
	 						nomesAnexos.add(nomeTemp);
	 					else
	 						arquivosNaoPdf = true;
	 				} else {
	 					String nomeTemp = anexo.getAnexo(diretorio);
	 					if(nomeTemp.contains(MIME_TYPE_PDF))
	 						nomesAnexos.add(nomeTemp);
	 					else
	 						arquivosNaoPdf = true;
	 				}
				}
	 		 }else {
	 			// Attachments are appended per selected process in list order, then in listarAnexo
	 			// order, and that is the page order of the merged PDF.
	 			for (UUID idProc : idsProcessosSelecionados) {
		 			anexos = processoDao.listarAnexo(idProc, idClienteProcesso);
		 			for (ProcessoAnexoModel anexo : anexos) {
		 				List<ProcessoAnexoAssinaturaModel> assinaturas = processoDao.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
		 				ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
								.filter(assinatura -> assinatura.getDataExclusao() == null) // Filtra os não deletados
								.max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo)) // Pega o maior Codigo
								.orElse(null);
		 				
		 				if(ultimaAssinatura != null) {
		 					ProcessoAnexoAssinaturaModel assinatura = processoDao.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());		 							
		 					String nomeTemp = assinatura.getAnexo().getAnexo(diretorio);
		 					if(nomeTemp.startsWith(MIME_TYPE_PDF))
		 						nomesAnexos.add(nomeTemp);
		 					else
		 						arquivosNaoPdf = true;
		 				} else {
		 					// In list mode an unsigned attachment must also report a positive
		 					// length; a zero length is counted like a non-PDF and only raises the
		 					// warning.
		 					Integer tamanhoArquivo = anexo.getLenght(diretorio);
		 					String nomeTemp = anexo.getAnexo(diretorio);
		 					if(tamanhoArquivo > 0 && nomeTemp.startsWith(MIME_TYPE_PDF))
		 						nomesAnexos.add(nomeTemp);
		 					else
		 						arquivosNaoPdf = true;
		 				}
		 			}
				}
	 		 }
			
			// Skipped files only produce a warning; the PDFs that were collected are still merged
			// and returned.
			if (arquivosNaoPdf) {
				msg.adicionarNovoAviso("Alguns arquivos que não são pdf não foram concatenados");
			}
		 
		 	byte[] arqConcatenado = this.concatenarAnexos(nomesAnexos, diretorio);
		 	// Pagination gets the full range from page 1 to the page count of the merged file, so
		 	// every page is covered.
		 	Integer maxPaginas = PDFUtil.obterQuantidadePaginas(arqConcatenado);
		 	PaginarVO paginar = new PaginarVO();
		 	paginar.setPaginaInicial(1);
		 	paginar.setPaginaFinal(maxPaginas);
		 	byte[] arqConcatenadoPaginado = PDFUtil.paginatePdf(arqConcatenado, paginar);
		 	
		 	ReferenciaProcessoAnexoVO retorno = new ReferenciaProcessoAnexoVO();
		 	retorno.setArquivo(arqConcatenadoPaginado);
		 	retorno.setMensagens(msg);
		 	return retorno;
		 	
		} catch (Exception e) {
			throw new TramitacaoProcessoNotFoundException("Não foram encontrados pdfs para baixar.", e);
		}
    }
    
    /**
     * Decodes each data URI to bytes and hands the list to ConcatenarPdfs. A base64 decode error
     * is thrown outside the inner try and so reaches the caller. A concatenation error is only
     * printed, and the method then returns null.
     */
    private byte[] concatenarAnexos(List<String> anexos, String diretorioArq) {
    	List<byte[]> pdfs = new ArrayList<>();
		byte[] retorno = null;
		
		anexos.stream().forEach(a -> {
			// replaceAll reads the prefix as a regular expression, but none of its characters are
			// special, so it removes every literal occurrence.
			String anexo = a.replaceAll(MIME_TYPE_PDF, "");
			pdfs.add(Base64.getDecoder().decode(anexo));			
		});
		
		 try {
			 retorno = new ConcatenarPdfs().concatenarPdfs(pdfs, diretorioArq);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		
		 return retorno;
	}
    
    /**
     * Checks a candidate reference by code and year. A concluded process gives one row with
     * totalCount 1. A process in any other state gives a warning and no rows. No match gives an
     * error and no rows. A Throwable gives null.
     */
    public ProcessoFormularioListagem buscarProcessoDeReferenciaPorCodigoEExercicio(Integer codigo, Integer exercicio) {
    	ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
		
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoListagemVO> processos = new ArrayList<ProcessoListagemVO>();
			ProcessoModel processoDeReferencia = processoDao.buscarProcessoPorCodigoEExercicio(codigo, exercicio, idClienteProcesso);
						
			if(processoDeReferencia != null) {
				// Calling equals on the constant makes a null situacao count as not concluded.
				if(!SituacaoProcesso.CONCLUIDO.equals(processoDeReferencia.getSituacao())) {
					esMensagens.adicionarNovoAviso("É permitido fazer referência apenas de processos concluídos");
					listagem.setTotalCount(0);
				} else {					
					ProcessoListagemVO processoListagemVO = new ProcessoListagemVO(processoDeReferencia, null, null, null);					
					processos.add(processoListagemVO);
					listagem.setTotalCount(1);
				}
			} else {
				esMensagens.adicionarNovoErro("O processo informado não foi encontrado");
				listagem.setTotalCount(0);
			}
			
			listagem.setData(processos);
			listagem.setEsMensagens(esMensagens);
			return listagem;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * There is no null check: the row is built from whatever the lookup returns, and totalCount is
     * always 1 when no exception occurs.
     */
    public ProcessoFormularioListagem buscarProcessoDeReferenciaPorIdProcessoReferencia(UUID idProcessoReferencia) {    	
    	ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoListagemVO> processos = new ArrayList<ProcessoListagemVO>();			
			ProcessoModel processoDeReferencia = processoDao.buscarProcessoPorIdProcesso(idProcessoReferencia);
										
			ProcessoListagemVO processoListagemVO = new ProcessoListagemVO(processoDeReferencia, null, null, null);
			processos.add(processoListagemVO);
			listagem.setTotalCount(1);
				
			listagem.setData(processos);
			listagem.setEsMensagens(esMensagens);
			return listagem;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Opens a transaction, but commits only in the internal-process branch after gravar. For an
     * external process nothing is written and an error is returned.
     */
    public EsMensagens atualizarProcessoDeReferencia(UUID idProcesso, UUID idProcessoReferencia) {    	
    	EsMensagens esMensagens = new EsMensagens();
		
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			conexao.beginTransaction();
			ProcessoDAO processoDao = new ProcessoDAO(conexao);	
			ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

			// A null interno flag or a missing process throws here, and the catch reports it as
			// the generic update error.
			if (processo.getTipoProcesso().getInterno().equals(SimNao.N)) {
				esMensagens.adicionarNovoErro("Não é possível referenciar um processo em processos externos");
			}else {
				processo.setIdProcessoReferencia(idProcessoReferencia);
				processoDao.gravar(processo);
				conexao.commitTransaction();
				esMensagens.adicionarNovoSucessoAtualizacao();
			}	 
	 		return esMensagens;
	 		
		} catch (Throwable e) {
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Ocorreu um erro ao atualizar o processo de referência");
			return esMensagens;
		}
    }
    
    public ProcessoFormularioListagem buscarProcessosVinculadosPorIdProcesso(String idProcessoTramitacao) {
    	// Delegates with incluirReferencia false.
    	return this.buscarProcessosVinculadosPorIdProcesso(idProcessoTramitacao, false);
    }
    
    /**
     * Lists the tramitação process first, then the other processes that share its
     * idProcessoReferencia. Each row is marked as principal when it appears among the referenced
     * ids, together with its number of linked processes. A null or blank id string leaves the UUID
     * null for the lookup.
     */
    public ProcessoFormularioListagem buscarProcessosVinculadosPorIdProcesso(String idProcessoTramitacao, boolean incluirReferencia) {
    	ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		UUID idProcessoTramit = null;
		if (idProcessoTramitacao != null && !idProcessoTramitacao.isBlank()) {
			idProcessoTramit = UUID.fromString(idProcessoTramitacao);
		}	
		
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoListagemVO> processos = new ArrayList<ProcessoListagemVO>();
			ProcessoModel processoTramitacao = processoDao.buscarProcessoPorIdProcesso(idProcessoTramit);		
			ProcessoListagemVO processoTramitacaoVO = new ProcessoListagemVO(processoTramitacao, null, null, null);			
			// The linked processes come ordered by "processo.dataCriacao", and that order is kept
			// in the rows after the first.
			List<ProcessoModel> processosVinculados = processoDao.listarProcessosPorIdProcessoReferencia(processoTramitacao.getIdProcessoReferencia(), incluirReferencia, "processo.dataCriacao");
			List<UUID> idsProcessosVinculados = new ArrayList<>();
			for (ProcessoModel proc : processosVinculados) {
				idsProcessosVinculados.add(proc.getIdProcesso());
			}
			
			// One query returns, for the linked ids, each process that is referenced by others and
			// how many reference it.
			List<ProcessoPrincipalQuantidade> ehProcessoPrincipalQtd = processoDao
					.listarIdProcessosReferenciadosEContagemDeReferencias(idsProcessosVinculados);
			
			for (ProcessoPrincipalQuantidade procQtd : ehProcessoPrincipalQtd) {
				// Objects.equals tolerates a null principal id here.
				if(Objects.equals(procQtd.getIdProcessoPrincipal(), processoTramitacao.getIdProcesso())) {
					processoTramitacaoVO.setEhProcessoPrincipal(true);
					processoTramitacaoVO.setQtdProcessosVinculados(procQtd.getQtdProcessosVinculados());
				}
			}
			
			processos.add(processoTramitacaoVO);
			// List.remove(Object) drops the tramitação process so it is not listed twice, so this
			// depends on how ProcessoModel defines equality.
			processosVinculados.remove(processoTramitacao);
			
			for(ProcessoModel p : processosVinculados) {
				ProcessoListagemVO processoListagemVO = new ProcessoListagemVO(p, null, null, null);
				// The loop stops at the first match, so the flag ends true only when some entry
				// matches this process. With no entries the flag is left at the VO's default.
				for (ProcessoPrincipalQuantidade procQtd : ehProcessoPrincipalQtd) {
					if(p.getIdProcesso().equals(procQtd.getIdProcessoPrincipal())) {
						processoListagemVO.setEhProcessoPrincipal(true);
						processoListagemVO.setQtdProcessosVinculados(procQtd.getQtdProcessosVinculados());
						break;
					}else {
						processoListagemVO.setEhProcessoPrincipal(false);
					}
				}
				processos.add(processoListagemVO);
			}
			
			// The count is the tramitação row plus the linked rows that remain.
			listagem.setTotalCount(processos.size());
			listagem.setData(processos);
			listagem.setEsMensagens(esMensagens);
			return listagem;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Returns exactly two rows in a fixed order, the tramitação process and then its reference,
     * without checking either for null.
     */
    public ProcessoFormularioListagem buscarProcessoTramitacaoEProcessoReferencia(String idProcessoTramitacao) {
    	ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		UUID idProcessoTramit = null;
		if (idProcessoTramitacao != null && !idProcessoTramitacao.isBlank()) {
			idProcessoTramit = UUID.fromString(idProcessoTramitacao);
		}
		
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoListagemVO> processos = new ArrayList<ProcessoListagemVO>();
			ProcessoModel processoTramitacao = processoDao.buscarProcessoPorIdProcesso(idProcessoTramit);		
			ProcessoListagemVO processoTramitacaoVO = new ProcessoListagemVO(processoTramitacao, null, null, null);			
			processos.add(processoTramitacaoVO);
			ProcessoModel processoReferencia = processoDao.buscarProcessoPorIdProcesso(processoTramitacao.getIdProcessoReferencia());
			ProcessoListagemVO processoReferenciaVO = new ProcessoListagemVO(processoReferencia, null, null, null);
			processos.add(processoReferenciaVO);
			listagem.setTotalCount(processos.size());
			listagem.setData(processos);
			listagem.setEsMensagens(esMensagens);
			return listagem;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Resolves the single process tied to the given reference id through
     * buscarProcessoUnicoPorIdProcessoReferencia and returns it as a one-row listing.
     */
    public ProcessoFormularioListagem buscarProcessoParaAcessoPorIdProcessoReferencia(String idProcessoReferencia) {
    	ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();
		UUID idProcessoRefer = null;
		if (idProcessoReferencia != null && !idProcessoReferencia.isBlank()) {
			idProcessoRefer = UUID.fromString(idProcessoReferencia);
		}
		
		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoListagemVO> processos = new ArrayList<ProcessoListagemVO>();			
			ProcessoModel processoDeAcesso = processoDao.buscarProcessoUnicoPorIdProcessoReferencia(idProcessoRefer);
			ProcessoListagemVO processoDeAcessoVO = new ProcessoListagemVO(processoDeAcesso, null, null, null);			
			processos.add(processoDeAcessoVO);

			listagem.setTotalCount(1);
			listagem.setData(processos);
			listagem.setEsMensagens(esMensagens);
			return listagem;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
    }    
    
    /**
     * Collects attachments like the list mode of buscarAnexoPorIdsProcesso, but it does not merge
     * them. The PDF data URIs replace documentoVO's anexos, and the document is registered in the
     * chosen desk folder. There is no catch, so every exception propagates to the caller.
     */
    public EsMensagens cadastrarAnexoMesa(DocumentoVO documentoVO) {
    	EsMensagens msg = new EsMensagens();
    	List<UUID> idsProcessosSelecionados = new ArrayList<>();
    	List<String> listaStringIdsProcessos = documentoVO.getAnexos();    	
    	List<String> nomesAnexos = new ArrayList<>();
    	List<ProcessoAnexoModel> anexos = new ArrayList<>();
    	boolean arquivosNaoPdf = false;    	
    	UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
    	
    	// A malformed id throws IllegalArgumentException here, before any connection is opened.
    	for (String id : listaStringIdsProcessos) {
    		idsProcessosSelecionados.add(UUID.fromString(id));
		}
    	
    	try (Conexao conexao = new Conexao(this.sessaoJwt)) {
        	ProcessoDAO processoDao = new ProcessoDAO(conexao);
        	ParametroDAO parametroDao = new ParametroDAO(conexao);
			ParametroModel parametro = parametroDao.buscarParametroPorIdCliente(idClienteProcesso);
			String diretorio = parametro.getDiretorioArquivo();
			MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
			MesaVirtualPastaModel pasta = mesaVirtualDAO.buscarPastaPorId(documentoVO.getIdMesaVirtualPasta());
			// The document's local is taken from the folder's drawer, so the folder must exist and
			// have a drawer with a local.
			documentoVO.setIdLocalTramitacao(pasta.getMesaVirtualGaveta().getLocalTramitacao().getIdLocalTramitacao());
				
	 		for(UUID idProc : idsProcessosSelecionados) {
	 			anexos = processoDao.listarAnexo(idProc, idClienteProcesso);
	 			for (ProcessoAnexoModel anexo : anexos) {
	 				List<ProcessoAnexoAssinaturaModel> assinaturas = processoDao.buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(anexo.getIdProcessoAnexo());
	 				ProcessoAnexoAssinaturaModel ultimaAssinatura = assinaturas.stream()
							.filter(assinatura -> assinatura.getDataExclusao() == null) // Filtra os não deletados
							.max(Comparator.comparing(ProcessoAnexoAssinaturaModel::getCodigo)) // Pega o maior Codigo
							.orElse(null);
	 				// Unlike the list mode above, unsigned attachments here are not checked for a
	 				// positive length.
	 				if(ultimaAssinatura != null) {
	 					ProcessoAnexoAssinaturaModel assinatura = processoDao.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(ultimaAssinatura.getIdProcessoAnexoAssinatura());
	 					String nomeTemp = assinatura.getAnexo().getAnexo(diretorio);
	 					if(nomeTemp.startsWith(MIME_TYPE_PDF))
	 						nomesAnexos.add(nomeTemp);
	 					else
	 						arquivosNaoPdf = true;
	 				} else {
	 					String nomeTemp = anexo.getAnexo(diretorio);
	 					if(nomeTemp.startsWith(MIME_TYPE_PDF))
	 						nomesAnexos.add(nomeTemp);
	 					else
	 						arquivosNaoPdf = true;
	 				}
	 			}
	 		}
	 		
	 		// Throws when no PDF was collected, before documentoVO is changed or cadastrar runs.
	 		msg = validaInclusaoAnexosNaoPdf(msg, nomesAnexos, arquivosNaoPdf);	 		
	 		// The field that held process ids now holds the attachment contents as data-URI
	 		// strings.
	 		documentoVO.setAnexos(nomesAnexos);
	 		// DocumentoControlador gets the session, not this conexao.
	 		new DocumentoControlador(sessaoJwt).cadastrar(documentoVO);
	 		return msg;
    	}
    	
    }

	/**
	 * Fails with the not-found exception when the list is null or empty; otherwise it adds the
	 * non-PDF warning when needed and returns the same message object.
	 */
	private EsMensagens validaInclusaoAnexosNaoPdf(EsMensagens esMensagens, List<String> nomesAnexos, Boolean temArquivosNaoPdf) {

		Optional.ofNullable(nomesAnexos).filter(list -> !list.isEmpty())
				.orElseThrow(() -> new TramitacaoProcessoNotFoundException("Não foi possivel cadastrar anexos na mesa."));

		if(temArquivosNaoPdf) {
			esMensagens.adicionarNovoAviso("Alguns arquivos que não são pdf não foram concatenados");
		}

		return esMensagens;
	}
        
    /**
     * Lists the processes whose reference is idProcessoPai. Unlike the other lookups, a failure
     * returns the listing with an error message and no data instead of null.
     */
    public ProcessoFormularioListagem buscarProcessosQueReferenciam(UUID idProcessoPai) {
		ProcessoFormularioListagem listagem = new ProcessoFormularioListagem();
		EsMensagens esMensagens = new EsMensagens();

		try (Conexao conexao = new Conexao(this.sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			List<ProcessoModel> processosFilhos = processoDao.buscarProcessosPorIdProcessoReferencia(idProcessoPai);

			List<ProcessoListagemVO> processosVO = new ArrayList<ProcessoListagemVO>();
			for (ProcessoModel p : processosFilhos) {
				processosVO.add(new ProcessoListagemVO(p, null, null, null));
			}

			listagem.setData(processosVO);
			listagem.setTotalCount(processosVO.size());
			listagem.setEsMensagens(esMensagens);

		} catch (Throwable e) {
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro ao buscar processos que referenciam este processo");
			listagem.setEsMensagens(esMensagens);
		}
		return listagem;
	}
    
}
