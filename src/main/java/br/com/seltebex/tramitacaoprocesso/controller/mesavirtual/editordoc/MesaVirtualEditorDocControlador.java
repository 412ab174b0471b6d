/*
 * Serves the virtual-desk document editor. It loads a document as a base64 PDF data URI for
 * editing or replacement, and it swaps the file behind a process attachment or a document while
 * archiving the previous file and retiring earlier signatures. It also regenerates signed copies
 * after an inaccessible file is replaced, and emails signers links to their documents. Public
 * operations resolve per-table client ids through ComumControlador, open their own Conexao from
 * the injected session, and mostly report outcomes through EsMensagens rather than exceptions.
 * Multi-row writes run between beginTransaction and commitTransaction, with rollbackTransaction on
 * failure. Email bodies are personalised per recipient by editarCorpoEmail, with links from
 * obterLinkAcessoPadrao, and are sent on a small thread pool.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.InstanciaSistemaVO;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.SistemaVO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfAssinaturaGuard;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailServico;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.AssinaturaDocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoAssinanteEmailVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoAssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualPermissaoGavetaValidador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaAssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoModificacoesControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AssinaturaAnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.anexodocanterior.AnexoDocAnteriorDAO;
import br.com.seltebex.tramitacaoprocesso.model.anexodocanterior.AnexoDocAnteriorModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModelComparator;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoObservacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaComparator;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoDAO;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose only collaborator is injected through the constructor; every other
 * helper, DAO and controller is created on the spot inside each method.
 */
@Service
public class MesaVirtualEditorDocControlador {

  private static final Logger log = LoggerFactory.getLogger(MesaVirtualEditorDocControlador.class);
  /**
   * Logged-in session shared by every method: it supplies the identity for each Conexao, the user
   * id and name written to audit fields, the CPF used for person lookups, and the client ids per
   * shared table.
   */
  private TramitacaoProcessoSessaoJwt sessaoJwt;

  public MesaVirtualEditorDocControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  /**
   * Returns the same VO it receives, mutated: the pdf field is replaced with the paginated file,
   * or left untouched when the file already carries a signature, and in both cases an EsMensagens
   * holder is attached.
   */
  public PaginarVO paginarPdf(PaginarVO pdf) {
    // Stripping the data URI prefix lets both a data URI and a bare base64 string decode. Input
    // that is not valid base64 makes the decoder throw IllegalArgumentException, which is not
    // caught here.
    String arquivo = pdf.getPdf().replaceAll("data:application/pdf;base64,", "");
    byte[] original = Base64.getDecoder().decode(arquivo);
    EsMensagens esMensagens = new EsMensagens();
    // The message holder is attached before the signature check, so callers always receive a
    // non-null EsMensagens, empty on success.
    pdf.setEsMensagens(esMensagens);

    // Stamping page numbers rewrites the PDF bytes, so a signed file is refused with a warning and
    // returned exactly as received.
    if (PdfAssinaturaGuard.possuiAssinatura(original)) {
      esMensagens.adicionarNovoAviso("Não é possível paginar arquivos já assinados. A paginação por este menu altera o arquivo e invalida a assinatura.");
      return pdf;
    }

    byte[] paginado = PDFUtil.paginatePdf(original, pdf);
    // The prefix is restored so the front end gets back the same data URI form it sent.
    pdf.setPdf("data:application/pdf;base64," + Base64.getEncoder().encodeToString(paginado));

    return pdf;
  }

  /**
   * Loads a document for the replacement screen. The lookup is by number and year, and only
   * documents in the two allowed states pass. The drawer access check then runs, and the current
   * file version is returned as a data URI along with the creator's name. Failures are turned into
   * messages, except TramitacaoProcessoUnprocessableException, which is rethrown.
   */
  public DocumentoFormulario buscarDocumentoSubstituicao(Integer numero, Integer exercicio) {
    DocumentoFormulario formulario = new DocumentoFormulario();
    EsMensagens esMensagens = new EsMensagens();

    try {

      ParametroModel parametro = new ParametroControlador(sessaoJwt).buscarParametro();
      DocumentoModel documento = new DocumentoControlador(sessaoJwt).busacrDocumentoPorNumeroEExercicio(numero, exercicio);
      // Only ABERTO and ENCAMINHADO_ASSINATURA documents may be replaced; trocarAnexo repeats this
      // same rule before writing.
      SituacaoDocumento[] situacoesPermitidas = {SituacaoDocumento.ABERTO,SituacaoDocumento.ENCAMINHADO_ASSINATURA};

      // A missing document yields an error message and a formulario with no retorno set.
      if (documento == null) {
        esMensagens.adicionarNovoErro("Documento não encontrado");
        formulario.setEsMensagens(esMensagens);
        return formulario;
      }

      if(!Arrays.asList(situacoesPermitidas).contains(documento.getSituacao())) {
        esMensagens.adicionarNovoErro("Somente documentos com a situação 'EM ABERTO' ou 'ENCAMINHADO PARA ASSINATURA' podem ser substituídos");
        formulario.setEsMensagens(esMensagens);
        return formulario;
      }

      MesaVirtualPermissaoGavetaValidador permissaoGavetaValidador = new MesaVirtualPermissaoGavetaValidador(sessaoJwt);
      // The access check runs before any file is read. An unprocessable exception thrown from here
      // escapes through the rethrow in the generic handler below.
      permissaoGavetaValidador.validarAcessoGaveta(documento.getMesaVirtualPasta().getMesaVirtualGaveta());

      // Passes null where buscarDocumentoEdicao passes the parameter's file directory.
      DocumentoVO documentoVo = new DocumentoVO(documento, null);
      try (Conexao conexao = new Conexao(sessaoJwt)) {
        // The id of the latest signature selects which stored version obterDocModificado returns;
        // an unsigned document sends null instead.
        DocumentoAssinaturaModel ultimaAssinatura =
            new DocumentoDAO(conexao).buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
        // The connection covers only this block and is closed before the creator-name lookup,
        // which goes through ContaControlador.
        byte[] anexoModificado =
            new AnexoControlador().obterDocModificado(documento.getIdDocumento(),
                ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null,
                parametro.getIdCliente());
        documentoVo.setAnexo("data:application/pdf;base64,".concat(Base64.getEncoder().encodeToString(anexoModificado)));
      }

      String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(documento.getIdUsuarioCriador());
      documentoVo.setNomeUsuarioCriador(nomeUsuarioCriador);
      formulario.setRetorno(documentoVo);

    } catch (TramitacaoProcessoBusinessException e) {
      log.error(e.getMessage(), e);
      esMensagens.adicionarNovoErro("Houve um problema ao visualizar o documento. O arquivo está corrompido.");
      formulario.setEsMensagens(esMensagens);
    } catch (Exception e) {
      // TramitacaoProcessoUnprocessableException is passed on to the caller untouched; every other
      // exception becomes "Erro inesperado".
      if (e instanceof TramitacaoProcessoUnprocessableException) {
        throw e;
      }
      e.printStackTrace();
      esMensagens.adicionarNovoErro("Erro inesperado");
      formulario.setEsMensagens(esMensagens);
    }

    return formulario;
  }

  /**
   * Loads a document for editing with no restriction on its state. Unlike
   * buscarDocumentoSubstituicao, the whole method runs inside one connection. The version is
   * resolved with the PARAMETRO client id from ComumControlador rather than
   * parametro.getIdCliente. The file is read before the drawer access check.
   */
  public DocumentoFormulario buscarDocumentoEdicao(Integer numero, Integer exercicio) {
    DocumentoFormulario formulario = new DocumentoFormulario();
    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      ParametroModel parametro = new ParametroControlador(sessaoJwt).buscarParametro();
      DocumentoModel documento = new DocumentoControlador(sessaoJwt).busacrDocumentoPorNumeroEExercicio(numero, exercicio);
      if (documento == null) {
        esMensagens.adicionarNovoErro("Documento não encontrado");
        formulario.setEsMensagens(esMensagens);
        return formulario;
      }
      // Client id that the PARAMETRO table is shared under for this session; obterDocModificado
      // receives it to locate the stored file.
      UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

      DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
      DocumentoAssinaturaModel ultimaAssinatura = documentoDAO.buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
      byte[] anexoModificado = new AnexoControlador().obterDocModificado(documento.getIdDocumento(),
          ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null,
          idClienteParametro);

      // The access check comes after the file is read, so a denied user costs a file load, but
      // nothing reaches the formulario.
      MesaVirtualPermissaoGavetaValidador permissaoGavetaValidador = new MesaVirtualPermissaoGavetaValidador(sessaoJwt);
      permissaoGavetaValidador.validarAcessoGaveta(documento.getMesaVirtualPasta().getMesaVirtualGaveta());

      // This view is built with the parameter's file directory, where the replacement path passes
      // null.
      DocumentoVO documentoVo = new DocumentoVO(documento, parametro.getDiretorioArquivo());
      documentoVo.setAnexo("data:application/pdf;base64,"
          + Base64.getEncoder().encodeToString(anexoModificado));

      String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(documento.getIdUsuarioCriador());
      documentoVo.setNomeUsuarioCriador(nomeUsuarioCriador);
      formulario.setRetorno(documentoVo);

    } catch (Exception e) {
      if(e instanceof TramitacaoProcessoUnprocessableException) {
        throw e;
      }
      e.printStackTrace();
      esMensagens.adicionarNovoErro("Erro inesperado");
      formulario.setEsMensagens(esMensagens);
    }

    return formulario;
  }

  /**
   * Replaces the file of a process attachment when numeroAnexo is present, and otherwise the file
   * of a document. Both branches snapshot the previous file into an AnexoDocAnteriorModel. They
   * then save the new content and logically delete the active signatures, plus active observations
   * for documents, all in one transaction. Exceptions thrown before beginTransaction, such as in
   * lookups, are not caught and propagate to the caller.
   */
  public EsMensagens trocarAnexo(TrocarAnexoVO request) {
    EsMensagens esMensagens = new EsMensagens();

    // Each table involved gets its own client id from ComumControlador, and every DAO query below
    // uses the id matching its table.
    UUID idClienteProcesso =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
    UUID idClienteParametro =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
    UUID idClienteDocumento =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
    UUID idClienteAnexoDocAnterior =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.ANEXO_DOC_ANTERIOR);

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      ParametroModel parametro =
          new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
      AnexoDocAnteriorDAO anexoDocAnteriorDAO = new AnexoDocAnteriorDAO(conexao);
      AnexoDocAnteriorModel anexoDocAnterior = new AnexoDocAnteriorModel();
      // The snapshot describing the replaced file is filled in gradually and saved only inside the
      // transaction, after the new content.
      anexoDocAnterior.setIdCliente(idClienteAnexoDocAnterior);

      anexoDocAnterior.setMotivo(request.getMotivo());

      // A non-null numeroAnexo selects the process-attachment branch; null selects the document
      // branch, addressed by the same number and year.
      if (request.getNumeroAnexo() != null) {
        ProcessoDAO processoDao = new ProcessoDAO(conexao);
        ProcessoModel processo =
            processoDao.buscarProcessoPorCodigoEExercicio(request.getNumero(),
                request.getExercicio(), idClienteProcesso);

        if (processo == null) {
          esMensagens.adicionarNovoErro("Processo não encontrado.");
          return esMensagens;
        }

        ProcessoAnexoModel anexo = processoDao
            .buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(idClienteProcesso,
                request.getNumero(), request.getExercicio(), request.getNumeroAnexo());

        if (anexo == null) {
          esMensagens.adicionarNovoErro("Anexo não encontrado");
          return esMensagens;
        }

        // Active signatures are captured before the save, so the loop inside the transaction
        // deletes exactly those that existed on the replaced file.
        List<ProcessoAnexoAssinaturaModel> assinaturas = anexo.getAssinaturas().stream()
            .filter(a -> a.getDataExclusao() == null).collect(Collectors.toList());

        anexoDocAnterior.setIdTabela(anexo.getIdProcessoAnexo());
        anexoDocAnterior.setMime(anexo.getMime());
        anexoDocAnterior.setNomeArquivo(PDFUtil.normalizarExtensaoPdf(anexo.getNomeArqLocal()));
        anexoDocAnterior.setNomeVerdadeiroArquivo(PDFUtil.normalizarExtensaoPdf(anexo.getNome()));
        // The table name tells which entity idTabela points at; the document branch writes
        // DOCUMENTO.
        anexoDocAnterior.setTabela("PROCESSOANEXO");

        anexo.setNome(PDFUtil.normalizarExtensaoPdf(request.getNome()));

        // getOrigem must be non-null because equals is called on it. For origin mesa-virtual, the
        // new attachment content is the current version of the document named by idDocumento, not
        // the file sent in the request.
        if (request.getOrigem().equals("mesa-virtual")) {
          // A malformed idDocumento makes UUID.fromString throw IllegalArgumentException, which
          // escapes this method.
          DocumentoModel documento = new DocumentoDAO(conexao)
              .buscarDocumentoPorIdDocumento(UUID.fromString(request.getIdDocumento()));

          if (documento == null) {
            esMensagens.adicionarNovoErro("Documento não encontrado");
            return esMensagens;
          }

          DocumentoAssinaturaModel ultimaAssinatura =
              new DocumentoDAO(conexao).buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
          byte[] anexoModificado =
              new AnexoControlador().obterDocModificado(documento.getIdDocumento(),
                  ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null,
                  processo.getIdCliente());

          StringBuilder anexoArquivo = new StringBuilder("data:application/pdf;base64,");
          anexoArquivo.append(Base64.getEncoder().encodeToString(anexoModificado));

          anexo.setAnexo(anexoArquivo.toString(), parametro.getDiretorioArquivo());
          // The hash is a name-based (MD5, version 3) UUID of the whole data-URI string, prefix
          // included, so identical content always yields the same hash.
          anexo.setHashAnexo(UUID.nameUUIDFromBytes(anexoArquivo.toString().getBytes()).toString());

        } else {
          anexo.setAnexo(request.getAnexo(), parametro.getDiretorioArquivo());
          // For other origins the request's attachment string is stored and hashed exactly as
          // sent, in whatever form the client used.
          anexo.setHashAnexo(UUID.nameUUIDFromBytes(request.getAnexo().getBytes()).toString());

        }

        anexo.setPaginado(request.getPaginar());
        anexo.setDescricao(request.getDescricao());
        // The owner is the local person linked to the session's CPF, the session user id for the
        // "Sem CPF" case, or null; see retornaIdPessoaDonaDoAnexo.
        anexo.setIdPessoaAnexo(retornaIdPessoaDonaDoAnexo());

        conexao.beginTransaction();
        try {
          anexo = processoDao.gravar(anexo);
          // History needs the saved attachment's id, so it follows gravar. The last signer's name
          // is computed on a separate connection before the call, outside this transaction.
          gravarSubstituicaoAnexoHistorico(anexoDocAnterior, processo, conexao, anexo, retornaNomeUltimoAssinante(request));
          anexoDocAnterior = anexoDocAnteriorDAO.gravar(anexoDocAnterior);

          // Signatures are logically deleted rather than removed, and only after the history rows
          // copying them have been written.
          for (ProcessoAnexoAssinaturaModel assinatura : assinaturas) {
            processoDao.excluirLogicamente(assinatura);
          }

          conexao.commitTransaction();
          esMensagens.adicionarNovoSucessoAtualizacao();
          return esMensagens;

        } catch (Exception e) {
          e.printStackTrace();
          conexao.rollbackTransaction();
          esMensagens.adicionarNovoErro("Erro inesperado");
          return esMensagens;
        }

      } else {
        DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
        DocumentoModel documento = documentoDAO.buscarDocumentoPorNumeroEExercicio(
            idClienteDocumento, request.getNumero(), request.getExercicio());

        if (documento == null) {
          esMensagens.adicionarNovoErro("Documento não encontrado");
          return esMensagens;
        }

        // The same two states allowed by buscarDocumentoSubstituicao; any other state leads to the
        // error in the else branch with nothing written.
        SituacaoDocumento [] situacoesPermitidas= {SituacaoDocumento.ABERTO,SituacaoDocumento.ENCAMINHADO_ASSINATURA};
        if(Arrays.asList(situacoesPermitidas).contains(documento.getSituacao())) {
          List<DocumentoAssinaturaModel> assinaturas = documento.getAssinantes().stream()
              .filter(a -> a.getDataExclusao() == null).collect(Collectors.toList());

          // Observations are cleared along with signatures because both are retired when the file
          // changes.
          List<DocumentoObservacaoModel> observacoes = documento.getObservacoes().stream()
              .filter(a -> a.getDataExclusao() == null).collect(Collectors.toList());

          anexoDocAnterior.setIdTabela(documento.getIdDocumento());
          anexoDocAnterior.setMime(documento.getMime());
          anexoDocAnterior.setNomeArquivo(documento.getNomeArquivo());
          anexoDocAnterior.setNomeVerdadeiroArquivo(documento.getNome());
          anexoDocAnterior.setTabela("DOCUMENTO");

          // nomeArquivo is copied from getNomeArquivoOriginal after setAnexoOriginal, so the two
          // lines must keep this order. Unlike the attachment branch, the new name is stored
          // without extension normalisation.
          documento.setAnexoOriginal(request.getAnexo(), parametro.getDiretorioArquivo());
          documento.setNomeArquivo(documento.getNomeArquivoOriginal());
          documento.setNome(request.getNome());
          documento.setPaginado(request.getPaginar());

          conexao.beginTransaction();

          try {
            documento = documentoDAO.gravar(documento);
            anexoDocAnterior = anexoDocAnteriorDAO.gravar(anexoDocAnterior);

            for (DocumentoAssinaturaModel assinatura : assinaturas) {
              documentoDAO.excluirLogicamente(assinatura);
            }

            for (DocumentoObservacaoModel observacao : observacoes) {
              documentoDAO.excluirLogicamente(observacao);
            }

            conexao.commitTransaction();
            esMensagens.adicionarNovoSucessoAtualizacao();
            return esMensagens;

          } catch (Exception e) {
            e.printStackTrace();
            conexao.rollbackTransaction();
            esMensagens.adicionarNovoErro("Erro inesperado");
            return esMensagens;
          }

        }else {
          esMensagens.adicionarNovoErro("Somente documentos EM ABERTO ou ENCAMINHADO PARA ASSINATURA podem ser substituidos");
          return esMensagens;
          
        }

      }
    }
  }
  
  /**
   * Returns the signer name of a document's latest signature, or null when idDocumento is absent
   * or blank, the document or signature is missing, or any error occurs. It uses its own
   * connection, so it sees only committed data.
   */
  private String retornaNomeUltimoAssinante(TrocarAnexoVO request) {
    if (request == null || request.getIdDocumento() == null || request.getIdDocumento().isBlank()) {
      return null;
    }

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      UUID idDocumento = UUID.fromString(request.getIdDocumento());
      DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
      DocumentoModel documento = documentoDAO.buscarDocumentoPorIdDocumento(idDocumento);

      if (documento == null) {
        return null;
      }

      DocumentoAssinaturaModel ultimaAssinatura = documentoDAO
          .buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());

      if (ultimaAssinatura == null) {
        return null;
      } else {
        return ultimaAssinatura.getAssinante();
      }
    } catch (IllegalArgumentException e) {
      System.err.println("ID de documento inválido: " + request.getIdDocumento());
    } catch (Exception e) {
      System.err.println("Ocorreu um erro: " + e.getMessage());
      e.printStackTrace();
    }

    return null;
  }
  
  /**
   * Writes one replacement-history row for a process attachment and then copies the attachment's
   * signatures under it. The row combines the snapshot's old names, mime and reason, the process
   * id, stage name and flow type, the saved attachment's id, code, description and occurrence
   * code, the last signer, and the session user and time. It must receive the caller's connection
   * so its writes join that transaction; its exceptions make the caller roll back.
   */
  private void gravarSubstituicaoAnexoHistorico(AnexoDocAnteriorModel anexoDocAnterior, ProcessoModel processo,
      Conexao conexao, ProcessoAnexoModel anexo, String nomeUltimoAssinante) throws Exception {

    SubstituicaoAnexoHistoricoModel historico = new SubstituicaoAnexoHistoricoModel();

    historico.setIdProcesso(processo.getIdProcesso());
    historico.setIdCliente(anexoDocAnterior.getIdCliente());
    historico.setIdProcessoAnexo(anexo.getIdProcessoAnexo());

    historico.setNomeVerdadeiroArquivo(anexoDocAnterior.getNomeVerdadeiroArquivo());
    historico.setNomeArquivo(anexoDocAnterior.getNomeArquivo());
    historico.setMime(anexoDocAnterior.getMime());

    // The occurrence, stage and flow type are read through chained getters; a failure here aborts
    // the history write and, through the caller, the whole replacement.
    historico.setOcorrencia(anexo.getProcessoOcorrencia().getCodigo());
    historico.setDescricao(anexo.getDescricao());

    historico.setMotivo(anexoDocAnterior.getMotivo());

    historico.setNumeroAnexo(anexo.getCodigo());
    historico.setFaseEtapa(processo.getEtapaProcesso().getNome());

    // History rows from this path are always marked as visible on the web.
    historico.setVisualizaWeb(true);

    historico.setAssinador(nomeUltimoAssinante);

    historico.setTipoFluxoProcesso(processo.getEtapaProcesso().getTipoFluxoProcesso().getTipoProcesso());

    historico.setUsuarioSubstituicao(this.sessaoJwt.getIdUsuario());
    historico.setNomeUsuarioSubst(this.sessaoJwt.getNomeUsuario());
    historico.setDataSubstituicao(new Timestamp(System.currentTimeMillis()));

    SubstituicaoAnexoHistoricoDAO dao = new SubstituicaoAnexoHistoricoDAO(conexao);
    dao.gravar(historico);
    
    // The parent row is saved first so each signature copy can reference it. The list passed is
    // the attachment's full signature list, not the active-only list the caller deletes.
    gravarAssinaturaAnexoHistorico(anexo.getAssinaturas(), conexao, historico, dao);
  }

  /**
   * Replaces the file of an attachment flagged inaccessible and clears the flag. Then, in
   * comparator order, it regenerates every active signature's signed file over the new content.
   * Each regeneration receives the signatures already regenerated in this call. Lookup failures
   * before the transaction propagate; failures inside it roll back and become "Erro inesperado".
   */
  public EsMensagens substituirAnexoInacessivel(TrocarAnexoVO request) {
    EsMensagens esMensagens = new EsMensagens();

    UUID idClienteProcesso =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
    UUID idClienteParametro =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
    UUID idClienteAnexoDocAnterior =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.ANEXO_DOC_ANTERIOR);

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      ParametroModel parametro =
          new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
      AnexoDocAnteriorDAO anexoDocAnteriorDAO = new AnexoDocAnteriorDAO(conexao);
      AnexoDocAnteriorModel anexoDocAnterior = new AnexoDocAnteriorModel();
      anexoDocAnterior.setIdCliente(idClienteAnexoDocAnterior);

      anexoDocAnterior.setMotivo(request.getMotivo());

      ProcessoDAO processoDao = new ProcessoDAO(conexao);
      ProcessoModel processo = processoDao.buscarProcessoPorCodigoEExercicio(
          request.getNumero(), request.getExercicio(), idClienteProcesso);

      if (processo == null) {
        esMensagens.adicionarNovoErro("Processo não encontrado.");
        return esMensagens;
      }

      ProcessoAnexoModel anexo = processoDao.buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(
          idClienteProcesso, request.getNumero(), request.getExercicio(), request.getNumeroAnexo());

      if (anexo == null) {
        esMensagens.adicionarNovoErro("Anexo não encontrado");
        return esMensagens;
      }

      List<ProcessoAnexoAssinaturaModel> assinaturas = anexo.getAssinaturas().stream()
          .filter(a -> a.getDataExclusao() == null).collect(Collectors.toList());

      // Sorting fixes the order in which signed files are rebuilt; each step sees the earlier
      // results through novasAssinaturaParaArquivo.
      Collections.sort(assinaturas, new ProcessoAnexoAssinaturaComparator());

      anexoDocAnterior.setIdTabela(anexo.getIdProcessoAnexo());
      anexoDocAnterior.setMime(anexo.getMime());
      // This path keeps the old names unnormalised, whereas trocarAnexo normalises the PDF
      // extension.
      anexoDocAnterior.setNomeArquivo(anexo.getNomeArqLocal());
      anexoDocAnterior.setNomeVerdadeiroArquivo(anexo.getNome());
      anexoDocAnterior.setTabela("PROCESSOANEXO");

      anexo.setNome(PDFUtil.normalizarExtensaoPdf(request.getNome()));
      // The old local file name is saved into the history field before setAnexo replaces the
      // content, so this line must precede it.
      anexo.setNomeArqLocalHistorico(anexo.getNomeArqLocal());
      anexo.setAnexo(request.getAnexo(), parametro.getDiretorioArquivo());
      anexo.setHashAnexo(UUID.nameUUIDFromBytes(request.getAnexo().getBytes()).toString());
      anexo.setPaginado(request.getPaginar());

      conexao.beginTransaction();

      try {
        // The flag is cleared inside the transaction, so a rollback also leaves the stored
        // attachment still marked inaccessible.
        anexo.setInacessivel(false);
        anexo = processoDao.gravar(anexo);
        anexoDocAnterior = anexoDocAnteriorDAO.gravar(anexoDocAnterior);

        // Coat of arms, consultation link and principal applicant are fetched once and shared by
        // every regenerated signature.
        BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteProcesso);
        String urlConsultaAnexoAssinado = new AnexoControlador()
            .obterLinkConsultaAnexoAssinado(idClienteParametro);
        ProcessoRequerenteModel processoRequerente = new ProcessoRequerenteDAO(conexao)
            .buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
        List<ProcessoAnexoAssinaturaModel> novasAssinaturaParaArquivo = new ArrayList<>();

        for (ProcessoAnexoAssinaturaModel assinatura : assinaturas) {
          // Each signature keeps its previous local file name before its signed file is rebuilt.
          assinatura.setNomeArqLocalHistorico(assinatura.getNomeArqLocal());
          assinatura = new AssinaturaAnexoControlador().gerarArquivosAssinadosAnexoSubstituido(
              processo, processoRequerente, assinatura, novasAssinaturaParaArquivo,
              urlConsultaAnexoAssinado, anexo, parametro.getDiretorioArquivo(), brasao);

          // Adding after regeneration means, for sorted signatures A, B, C, that B is built seeing
          // [A] and C seeing [A, B].
          novasAssinaturaParaArquivo.add(assinatura);
          processoDao.gravar(assinatura);
        }

        conexao.commitTransaction();
        esMensagens.adicionarNovoSucessoAtualizacao();

      } catch (Exception e) {
        e.printStackTrace();
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro("Erro inesperado");
      }

    }

    return esMensagens;

  }

  /**
   * Document counterpart of substituirAnexoInacessivel. It regenerates only signatures that are
   * active and actually signed, in comparator order. The final document state comes from the last
   * regenerated signature and is saved again.
   */
  public EsMensagens substituirDocumentoInacessivel(TrocarAnexoVO request) {
    EsMensagens esMensagens = new EsMensagens();

    UUID idClienteParametro =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
    UUID idClienteDocumento =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
    UUID idClienteAnexoDocAnterior =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.ANEXO_DOC_ANTERIOR);

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      ParametroModel parametro =
          new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
      AnexoDocAnteriorDAO anexoDocAnteriorDAO = new AnexoDocAnteriorDAO(conexao);
      AnexoDocAnteriorModel anexoDocAnterior = new AnexoDocAnteriorModel();
      anexoDocAnterior.setIdCliente(idClienteAnexoDocAnterior);
      anexoDocAnterior.setMotivo(request.getMotivo());

      DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
      DocumentoModel documento = documentoDAO.buscarDocumentoPorNumeroEExercicio(
          idClienteDocumento, request.getNumero(), request.getExercicio());

      if (documento == null) {
        esMensagens.adicionarNovoErro("Documento não encontrado");
        return esMensagens;
      }

      List<DocumentoAssinaturaModel> assinaturas = documento.getAssinantes().stream()
          .filter(a -> a.getDataExclusao() == null).collect(Collectors.toList());

      // Pending signers, with no signing date yet, are left out, since there is no signed file to
      // rebuild for them.
      assinaturas = assinaturas.stream().filter(a -> a.getDataAssinatura() != null)
          .collect(Collectors.toList());

      Collections.sort(assinaturas, new DocumentoAssinaturaModelComparator());

      anexoDocAnterior.setIdTabela(documento.getIdDocumento());
      anexoDocAnterior.setMime(documento.getMime());

      // The same current file name goes into the snapshot and into nomeArquivoHistorico, so both
      // record the version being replaced.
      String nomeArquivoVigente = AnexoModificacoesControlador.nomeArquivoVigente(documento);
      anexoDocAnterior.setNomeArquivo(nomeArquivoVigente);
      anexoDocAnterior.setNomeVerdadeiroArquivo(documento.getNome());
      anexoDocAnterior.setTabela("DOCUMENTO");

      documento.setNomeArquivoHistorico(nomeArquivoVigente);
      documento.setAnexoOriginal(request.getAnexo(), parametro.getDiretorioArquivo());
      documento.setNomeArquivo(documento.getNomeArquivoOriginal());
      documento.setNome(request.getNome());
      documento.setPaginado(request.getPaginar());

      conexao.beginTransaction();
      try {
        documento.setInacessivel(false);
        documento = documentoDAO.gravar(documento);
        anexoDocAnterior = anexoDocAnteriorDAO.gravar(anexoDocAnterior);

        // Here the coat of arms is looked up with the document's client id, where the attachment
        // path uses the process's.
        BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteDocumento);

        String urlConsultaDocumentoAssinado =
            new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);

        List<DocumentoAssinaturaModel> novasAssinaturaParaArquivo = new ArrayList<>();

        for (DocumentoAssinaturaModel assinatura : assinaturas) {
          assinatura = new AssinaturaDocumentoControlador()
              .gerarArquivosAssinadosDocumentoSubstituido(assinatura, novasAssinaturaParaArquivo,
                  parametro.getDiretorioArquivo(), brasao, urlConsultaDocumentoAssinado);
          novasAssinaturaParaArquivo.add(assinatura);
          documentoDAO.gravar(assinatura);
        }
        // With signatures A, B and C regenerated in order, the document carried by C is saved
        // last. With no signatures, the document as saved above stays as it is.
        if (novasAssinaturaParaArquivo.size() > 0) {
          documento = novasAssinaturaParaArquivo.get(novasAssinaturaParaArquivo.size() - 1).getDocumento();
          documentoDAO.gravar(documento);
        }

        conexao.commitTransaction();
        esMensagens.adicionarNovoSucessoAtualizacao();

      } catch (Exception e) {
        e.printStackTrace();
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro("Erro inesperado");
      }
    }

    return esMensagens;
  }

  /**
   * Builds the HTML body for one recipient. It strips h1 blocks from the template and prepends an
   * escaped greeting. It then strips bare anchors, every br, and h4 and h3 blocks from the
   * template. Last, it appends a list of document links and a signature block with the entity
   * name. External signers get consultation links per signature, and documents where they have no
   * signature row are skipped. Internal signers get editor links per document.
   */
  private String editarCorpoEmail(PessoaAssinanteVO assinante, List<DocumentoModel> documentos, String corpoEmail,
      Integer codigoEntidade, String nomeEntidade, HttpServletRequest request, Conexao conexao) {
    StringBuilder stringBuilder = new StringBuilder();

    // The pattern is non-greedy and not DOTALL, so it removes each single-line h1 block
    // separately, such as both in "<h1>A</h1>x<h1>B</h1>".
    corpoEmail = corpoEmail.replaceAll("<h1>.*?</h1>", "");

    stringBuilder.append("<h1>Olá, ").append(escaparHtml(assinante.getNome())).append(".</h1>")
        .toString();

    corpoEmail = stringBuilder.append(corpoEmail).toString();

    stringBuilder = new StringBuilder();

    stringBuilder.append("<p>Documento(s):</p>")
        .toString();

    // A null externo flag is treated as internal.
    if (assinante.getExterno() != null && assinante.getExterno()) {
      for (DocumentoModel d : documentos) {
        // One query per document for each external recipient; obterLinkAcessoPadrao is also called
        // once per listed document, repeating its account-service lookups each time.
        DocumentoAssinaturaModel documentoAssinatura =
            new DocumentoDAO(conexao).buscarDocumentoAssinaturaPorIdDocumentoEIdPessoa(d.getIdDocumento(),
                assinante.getId());
        if (documentoAssinatura == null) {
          continue;
        }
        // With codigoEntidade 12, the link is the instance URL plus
        // "consulta-documento?codigoEntidade=12&idDocumentoAssinatura=" followed by the signature
        // row's id.
        String link = obterLinkAcessoPadrao(true, request).concat("?codigoEntidade=")
            .concat(codigoEntidade.toString()).concat("&idDocumentoAssinatura=")
            .concat(documentoAssinatura.getIdDocumentoAssinatura().toString());
        // The link text reads "code - name"; the href and the name are escaped, and the numeric
        // code is appended as is.
        stringBuilder.append("<a href=\"").append(escaparHtml(link)).append("\">")
            .append(d.getCodigo().toString()).append(" - ").append(escaparHtml(d.getNome()))
            .append("</a>").append("<br>");
      }
    } else {
      for (DocumentoModel d : documentos) {
        String link = obterLinkAcessoPadrao(false, request).concat("?idDocumento=").concat(d.getIdDocumento().toString());
        stringBuilder.append("<a href=\"").append(escaparHtml(link)).append("\">")
            .append(d.getCodigo().toString()).append(" - ").append(escaparHtml(d.getNome()))
            .append("</a>").append("<br>");
      }
    }

    stringBuilder.append("<h3>Atenciosamente,</h3>")
        .append("<h3>")
        .append(escaparHtml(nomeEntidade))
        .append("</h3>")
        .toString();

    // These removals run on the template after the greeting was prepended; the greeting is an h1,
    // so it survives. They match only the exact bare forms, so "<a>x</a>" is removed but an anchor
    // with attributes is kept. The appended list and closing are added afterwards, so their br and
    // h3 tags are kept.
    corpoEmail = corpoEmail
        // Removendo seguintes tags:
        .replaceAll("<a>.*?</a>", "")
        .replaceAll("(?s)<br>", "")
        .replaceAll("<h4>.*?</h4>", "")
        .replaceAll("<h3>.*?</h3>", "");

    String conteudoPadrao = stringBuilder.toString();
    stringBuilder = new StringBuilder();

    // Final order: greeting, cleaned template, document list, closing lines.
    return stringBuilder.append(corpoEmail).append(conteudoPadrao).toString();
  }

  /**
   * Escapes the five HTML-sensitive characters. For example, Tom & "Jo" becomes Tom &amp;
   * &quot;Jo&quot;. A null input becomes the text "null" through String.valueOf.
   */
  private static String escaparHtml(String texto) {
    String valor = String.valueOf(texto);
    StringBuilder sb = new StringBuilder(valor.length());
    for (char c : valor.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Builds each recipient's body on the calling thread, where the connection and request are still
   * open, and queues only the send on a new five-thread pool. shutdown lets queued sends finish
   * but does not wait for them. Send failures are only printed, so callers report success once
   * sends are queued.
   */
  private void enviarEmail(List<DocumentoModel> documentos, List<PessoaAssinanteVO> pessoaAssinantes, String assunto,
      String corpo, Integer codigoEntidade, String nomeEntidade, ConfiguracaoEmailModel configEmail,
      HttpServletRequest request, Conexao conexao) {

    ExecutorService executorService = Executors.newFixedThreadPool(5);

    for (PessoaAssinanteVO p : pessoaAssinantes) {
      EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
      String corpoEmail = this.editarCorpoEmail(p, documentos, corpo, codigoEntidade, nomeEntidade, request,
          conexao);

      executorService.submit(() -> {
        try {
          // The fourth argument is passed as null for every message sent from this class.
          emailServico.enviarEmail(p.getEmail(), assunto, corpoEmail, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
    }

    executorService.shutdown();
  }
  
  /**
   * Resolves the base URL of the instance for the session's client. It parses the client JSON from
   * the account service and reads its "id" field. Among the systems visible to the request token,
   * it keeps those whose id matches idSistemaEProcessos. It takes the URL of the first instance
   * belonging to that client. When none matches, the URL stays empty and only the relative path is
   * returned.
   */
  private String obterLinkAcessoPadrao(boolean assinanteExterno, HttpServletRequest request) {
    UUID idSistemaEProcessos= UUID.fromString("fe5fa9aa-90dd-d42f-ba3b-5769505bdc78");
    String tokenJwt = TokenServico.getTokenString(request);
    // The client is looked up with the session's client id for TRAMITACAO_PROCESSO and the
    // caller's raw token.
    String cliente = new ContaControlador().obterCliente(this.sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
    JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
    UUID idCliente = UUID.fromString(jsonCliente.get("id").getAsString());
    
    List<SistemaVO> sistemas = new ContaControlador().obterSistemas(tokenJwt);
    sistemas = sistemas.stream().filter(s -> s.getIdSistema().equals(idSistemaEProcessos)).collect(Collectors.toList());
    
    String urlEProcessosCliente = "";
    
    for(SistemaVO s: sistemas) {
      InstanciaSistemaVO instancia = s.getInstancias().stream().filter(i -> i.getIdCliente().equals(idCliente)).findFirst().orElse(null);
      
      if(instancia != null) {
        urlEProcessosCliente = instancia.getUrl();
        break;
      }
    }
    
    if(assinanteExterno) {
      // The path is appended with no separator, so an instance URL ending in "/" yields
      // ".../consulta-documento".
      return urlEProcessosCliente.concat("consulta-documento");
    }else {
      return urlEProcessosCliente.concat("mesa-virtual/editar"); 
    }
  }

  /**
   * Loads the documents by id and the email configuration. It resolves the numeric entity code,
   * then sends the same subject and template to the internal list and then the external list. The
   * success message is added whenever neither check fails, even when both lists are empty, and
   * before the background sends finish.
   */
  public EsMensagens encaminharEmailParaAssinantes(DocumentoAssinanteEmailVO documentoAssinanteEmailVO,
      HttpServletRequest request) {
    EsMensagens esMensagens = new EsMensagens();

    ConfiguracaoEmailModel configEmail = null;
    List<DocumentoModel> documentos = null;

    UUID idClienteConfigEmail =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.CONFIG_EMAIL);

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      documentos = new DocumentoDAO(conexao)
          .buscarDocumentoPorListaIdDocumento(documentoAssinanteEmailVO.getIdsDocumentos());

      // documentos is expected to be a list, possibly empty; an empty result stops the flow before
      // any email setup.
      if (documentos.isEmpty()) {
        esMensagens.adicionarNovoErro("Nenhum documento encontrado.");
        return esMensagens;
      }

      configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteConfigEmail);
      if (configEmail == null) {
        esMensagens.adicionarNovoErro("Sem configuração de e-mail.");
        return esMensagens;
      }

      // The entity code comes back as text and is parsed with Integer.parseInt, which throws
      // NumberFormatException if it is not numeric.
      String codigoEntidade =
          new ContaControlador().buscarIdClienteNoScaPorIdCliente(idClienteConfigEmail);

      if (documentoAssinanteEmailVO.getEmailInterno() != null
          && documentoAssinanteEmailVO.getEmailInterno().size() > 0) {
        this.enviarEmail(documentos, documentoAssinanteEmailVO.getEmailInterno(),
            documentoAssinanteEmailVO.getAssunto(), documentoAssinanteEmailVO.getCorpo(),
            Integer.parseInt(codigoEntidade), documentoAssinanteEmailVO.getNomeEntidade(),
            configEmail, request, conexao);
      }

      if (documentoAssinanteEmailVO.getEmailExterno() != null
          && documentoAssinanteEmailVO.getEmailExterno().size() > 0) {
        this.enviarEmail(documentos, documentoAssinanteEmailVO.getEmailExterno(),
            documentoAssinanteEmailVO.getAssunto(), documentoAssinanteEmailVO.getCorpo(),
            Integer.parseInt(codigoEntidade), documentoAssinanteEmailVO.getNomeEntidade(),
            configEmail, request, conexao);
      }
    }

    esMensagens.adicionarNovoSucesso("E-mail(s) enviado(s).");

    return esMensagens;
  }

  /**
   * Returns a holder with one error when PessoaDAO reports the email as already used for this
   * person code, and an empty holder otherwise. It uses its own connection.
   */
  private EsMensagens validarDuplicidadeEmailAssinante(int codigoPessa, String email) {
    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      if (new PessoaDAO(conexao).emailJaExiste(codigoPessa, email)) {
        esMensagens.adicionarNovoErro("Já existe um assinante cadastrado com o e-mail: " + email);
      }
    }
    return esMensagens;
  }

  /**
   * Changes a signer's email on their signature row and resends the invitation to the new address.
   * It refuses when the row or email configuration is missing, or when the address is a duplicate.
   * The update runs in its own transaction, and the email is sent only if that transaction
   * succeeded. The stored subject and body on the signature row are reused.
   */
  public EsMensagens atualizarEReenviarEmailAssinante(DocumentoAssinanteVO documentoAssinanteVO,
      HttpServletRequest request) {
    EsMensagens esMensagens = new EsMensagens();

    UUID idClienteConfigEmail =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.CONFIG_EMAIL);

    ConfiguracaoEmailModel configEmail = null;
    DocumentoAssinaturaModel documentoAssinatura = null;
    PessoaModel pessoa = null;

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
      documentoAssinatura = documentoDAO.buscarDocumentoAssinaturaPorIdDocumentoAssinatura(
          documentoAssinanteVO.getIdDocumentoAssinatura());

      if (documentoAssinatura == null) {
        esMensagens.adicionarNovoErro("Documento não encontrado.");
        return esMensagens;
      }

      configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteConfigEmail);
      if (configEmail == null) {
        esMensagens.adicionarNovoErro("Sem configuração de e-mail.");
        return esMensagens;
      }

      // The duplicate check's holder replaces the local one, so its error is what the caller sees.
      esMensagens = validarDuplicidadeEmailAssinante(
          documentoAssinatura.getPessoa().getCodigo(), documentoAssinanteVO.getEmail());

      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      conexao.beginTransaction();
      try {
        documentoAssinatura.setEmail(documentoAssinanteVO.getEmail());
        pessoa = documentoAssinatura.getPessoa();
        // The person's email is refreshed from the SCP record through buscarEmailPorIdPessoa,
        // which opens its own connections outside this transaction.
        pessoa.setEmail(buscarEmailPorIdPessoa(pessoa.getIdCliente(), pessoa.getIdPessoa()));
        documentoAssinatura.setPessoa(pessoa);
        documentoDAO.gravar(documentoAssinatura);
        conexao.commitTransaction();
        esMensagens.adicionarNovoSucessoAtualizacao();

      } catch (Exception e) {
        e.printStackTrace();
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro("Erro inesperado");
      }

      String codigoEntidade =
          new ContaControlador().buscarIdClienteNoScaPorIdCliente(idClienteConfigEmail);

      // After a rollback the holder contains an error, so no email goes out.
      if (!esMensagens.contemErro()) {
        // The recipient address is the newly saved address on the signature row; the display name
        // comes from the request.
        this.enviarEmail(Arrays.asList(documentoAssinatura.getDocumento()),
            Arrays.asList(new PessoaAssinanteVO(pessoa.getIdPessoa(), documentoAssinanteVO.getNome(),
                documentoAssinatura.getEmail(), pessoa.getExterno())),
            documentoAssinatura.getAssuntoEmail(), documentoAssinatura.getCorpoEmail(),
            Integer.parseInt(codigoEntidade), documentoAssinanteVO.getNomeEntidade(), configEmail,
            request, conexao);
        esMensagens.adicionarNovoSucesso("E-mail enviado.");
      }
    }

    return esMensagens;
  }

  /**
   * Resends the stored invitation without changing anything. The address is the one currently in
   * the person's SCP record, which can be null when no SCP record exists.
   */
  public EsMensagens reenviarEmailAssinante(DocumentoAssinanteVO documentoAssinanteVO,
      HttpServletRequest request) {
    EsMensagens esMensagens = new EsMensagens();

    UUID idClienteConfigEmail =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.CONFIG_EMAIL);

    ConfiguracaoEmailModel configEmail = null;
    DocumentoAssinaturaModel documentoAssinatura = null;
    PessoaModel pessoa = null;

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
      documentoAssinatura = documentoDAO.buscarDocumentoAssinaturaPorIdDocumentoAssinatura(
          documentoAssinanteVO.getIdDocumentoAssinatura());

      if (documentoAssinatura == null) {
        esMensagens.adicionarNovoErro("Documento não encontrado.");
        return esMensagens;
      }

      configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteConfigEmail);
      if (configEmail == null) {
        esMensagens.adicionarNovoErro("Sem configuração de e-mail.");
        return esMensagens;
      }

      pessoa = documentoAssinatura.getPessoa();
      pessoa.setEmail(buscarEmailPorIdPessoa(pessoa.getIdCliente(), pessoa.getIdPessoa()));
      String codigoEntidade =
          new ContaControlador().buscarIdClienteNoScaPorIdCliente(idClienteConfigEmail);

      // Nothing adds an error to this holder after the early returns above, so this branch always
      // runs.
      if (!esMensagens.contemErro()) {
        this.enviarEmail(Arrays.asList(documentoAssinatura.getDocumento()),
            Arrays.asList(new PessoaAssinanteVO(pessoa.getIdPessoa(), documentoAssinanteVO.getNome(),
                pessoa.getEmail(), pessoa.getExterno())),
            documentoAssinatura.getAssuntoEmail(), documentoAssinatura.getCorpoEmail(),
            Integer.parseInt(codigoEntidade), documentoAssinanteVO.getNomeEntidade(), configEmail,
            request, conexao);
        esMensagens.adicionarNovoSucesso("E-mail enviado.");
      }
    }

    return esMensagens;
  }

  /**
   * Lets a user open a document from a link only if they are one of its signers. The chain goes
   * from session CPF to SCP person, to local person by client id and person code, to a signature
   * row for the document. An empty holder means access is allowed.
   */
  public EsMensagens validarAcessoAoDocumentoViaLink(UUID idDocumento) {
    EsMensagens esMensagens = new EsMensagens();

    PessoaScpModel pessoaScp = null;
    UUID idClientePessoa =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

    // buscar pessoa scp por cpf
    try (Conexao conexao = new Conexao(sessaoJwt, true)) {
      pessoaScp = new ComumControlador().getPessoaScpPorCpf(sessaoJwt.getCpf(), conexao);
    }

    if (pessoaScp == null) {
      esMensagens
          .adicionarNovoErro("Nenhuma registro de pessoa no vinculado ao usuário logado.");
      return esMensagens;
    }

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      PessoaModel pessoa = null;
      // buscar pessoa do eprocessos
      pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
          pessoaScp.getCodPessoa());

      if (pessoa == null) {
        esMensagens
            .adicionarNovoErro("Nenhuma registro de pessoa no vinculado ao usuário logado.");
        return esMensagens;
      }

      // buscar documento assinatura por id documento e pessoa
      DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
      DocumentoAssinaturaModel assinatura = documentoDAO
          .buscarDocumentoAssinaturaPorIdDocumentoEIdPessoa(idDocumento, pessoa.getIdPessoa());

      if (assinatura != null) {
        return esMensagens;// posso acessar o documento
      } else {
        esMensagens.adicionarNovoErro("Usuário logado não está entre os assinantes.");
        return esMensagens;// não posso acessar o documento
      }

    }
  }

  /**
   * Returns the email in the SCP record for a local person, or null when no SCP record matches the
   * person's code. The local person is read on a session connection. The SCP read runs as the
   * session user when idCliente is null and otherwise as the integration user.
   */
  public String buscarEmailPorIdPessoa(UUID idCliente, UUID idPessoa) {
    String emailScp = null;
    UsuarioLogado usuarioConexao = idCliente == null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    PessoaModel pessoaEprocessos = new PessoaModel();

    try (Conexao conexaoeProc = new Conexao(sessaoJwt)) {
      pessoaEprocessos = new PessoaDAO(conexaoeProc).buscarPessoaPorIdPessoa(idPessoa);
    }

    PessoaScpModel pessoaScp = new PessoaScpModel();

    try (Conexao conexao = new Conexao(usuarioConexao, true)) {

      pessoaScp =
          new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoaEprocessos.getCodigo());

      if (pessoaScp != null) {
        emailScp = pessoaScp.getEmail();
      } else {
        return null;
      }
    }

    return emailScp;
  }
  
  /**
   * Writes one history-signature row per signature given, each pointing at the already-saved
   * history row and stamped with the session user and current time. A null or empty list writes
   * nothing. Writes go through the DAO passed in, so they join the caller's transaction.
   */
  public void gravarAssinaturaAnexoHistorico(List<ProcessoAnexoAssinaturaModel> assinaturas, Conexao conexao, SubstituicaoAnexoHistoricoModel anexoHistorico, SubstituicaoAnexoHistoricoDAO dao) {
    if(assinaturas == null || assinaturas.isEmpty()) {
      return;
    }
    
    
    for(ProcessoAnexoAssinaturaModel ass : assinaturas) {
      SubstituicaoAnexoHistoricoAssinaturaModel hist = new SubstituicaoAnexoHistoricoAssinaturaModel();
      
      hist.setAnexoHistorico(anexoHistorico);
      hist.setCodigo(ass.getCodigo());
      
      hist.setAnexoAssinado(ass.getAnexoAssinado());
      hist.setAssinador(ass.getAssinador());
      hist.setEmissor(ass.getEmissor());
      hist.setInicioValidade(ass.getInicioValidade());
      hist.setFimValidade(ass.getFimValidade());
      hist.setHashAnexoAssinado(ass.getHashAnexoAssinado());
      hist.setAssinatura(ass.getAssinatura());
      // The signature's current local file name is kept in the history field for the replaced
      // file.
      hist.setNomeArqLocalHistoricoSubst(ass.getNomeArqLocal());
      hist.setMime(ass.getMime());
      
      hist.setIdUsuarioCriador(sessaoJwt.getIdUsuario());
      hist.setDataCriacao(new Timestamp(System.currentTimeMillis()));
      
      dao.gravarAssinaturasAnexoHistorico(hist);
    }    
  }
  
  /**
   * Resolves the local person who owns a new attachment. A session whose CPF equals "Sem CPF" gets
   * its user id back. Otherwise the CPF is mapped to an SCP person and then to the local person
   * for the PESSOA client id. The result is null when either lookup finds nothing.
   */
  public UUID retornaIdPessoaDonaDoAnexo() {
    PessoaScpModel pessoaScp = null;
    UUID idClientePessoa =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

    if("Sem CPF".equals(sessaoJwt.getCpf())) {
      return sessaoJwt.getIdUsuario();
    }
    
    try (Conexao conexao = new Conexao(sessaoJwt, true)) {
      pessoaScp = new ComumControlador().getPessoaScpPorCpf(sessaoJwt.getCpf(), conexao);
    }
    if (pessoaScp == null) {
      return null;
    }

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      PessoaModel pessoa = null;
      // buscar pessoa do eprocessos
      pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
          pessoaScp.getCodPessoa());

      return pessoa != null ? pessoa.getIdPessoa() : null;
    }

  }
}
