/*
 * Holds the shared steps that turn a process's occurrences into the report data of its record
 * export; subclasses choose how occurrences are split into PDF groups. A subclass's
 * preparaFichaParaExportarPdf calls buscaOcorrenciasFichaProcesso, which loads and sorts the
 * occurrences and calls back the subclass's processaOcorrenciasReport. That method calls
 * preencheProcessoOcorrenciaReport once per occurrence. Each such call builds the report entry,
 * turns the occurrence's form document into an authenticated temporary PDF, and fetches its
 * attachments. It then appends the sorted local paths of the printable files to the group passed
 * in.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaFichaDocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.TipoAnexo;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

/**
 * Classe abstrata para busca das ocorrências de uma ficha de procesos
 * seguindo orientação da estrategia(agrupado ou consolidado)
 */
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE)
public abstract class ProcessoOcorrenciaService {
	
	/**
	 * Both shown implementations call buscaOcorrenciasFichaProcesso first, since that call is what
	 * adds the groups they read.
	 */
	public abstract FichaPdfVO preparaFichaParaExportarPdf(final Conexao conexao, FichaPdfVO fichaPdfVO, final ProcessoModel processo, final ParametroModel parametro)
            throws IOException;
	
	/**
	 * Must be distinct per subclass, because the factory maps each key to a single service.
	 */
	public abstract OrdenacaoAnexosFicha getTipo();

    /**
     * Called by buscaOcorrenciasFichaProcesso with the occurrences already sorted; decides how
     * occurrences map to FichaPdfGrupoVO entries.
     */
    protected abstract FichaPdfVO processaOcorrenciasReport(final TramitacaoProcessoSessaoJwt sessaoJwt, final List<ProcessoOcorrenciaModel> ocorrencias,
            final ProcessoModel processo, final FichaPdfVO fichaPdfVO, final ParametroModel parametro) throws IOException;

    protected FichaPdfVO buscaOcorrenciasFichaProcesso(final TramitacaoProcessoSessaoJwt sessaoJwt, final Conexao conexao, final ProcessoModel processo,
            final FichaPdfVO fichaPdfVO, final ParametroModel parametro) throws IOException {
        List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>();
        // The DAO result is sorted in place, so the returned list must be mutable.
        ocorrencias = new ProcessoDAO(conexao).buscarProcessoOcorrenciaPorIdProcesso(processo.getIdProcesso());
        // Sorts ascending by code, so codes 3, 1, 2 become 1, 2, 3; this sets the order of groups
        // and report entries.
        Collections.sort(ocorrencias, Comparator.comparing(ProcessoOcorrenciaModel::getCodigo));
        return processaOcorrenciasReport(sessaoJwt, ocorrencias, processo, fichaPdfVO, parametro);
    }

    protected FichaProcessoOcorrenciaReportVO preencheProcessoOcorrenciaReport(final TramitacaoProcessoSessaoJwt sessaoJwt,
            final ProcessoOcorrenciaModel ocorrencia, final List<ProcessoOcorrenciaModel> ocorrencias, final ProcessoModel processo,
            final FichaPdfVO fichaPdfVO, final FichaPdfGrupoVO fichaPdfGrupoVO, final ParametroModel parametro) throws IOException {

        // Electronic acceptance counts only when the parameter is exactly TRUE; null is treated as
        // false.
        final var fichaProcessoOcorrenciaReportVO = new FichaProcessoOcorrenciaReportVO(ocorrencia, ocorrencias, Boolean.TRUE.equals(parametro.getAceiteEletronico()));
        // The origin is chosen in order. A creator equal to the fixed UUID shows "Requerente Web".
        // Otherwise the first occurrence (code 1) of an anonymous process type shows the anonymous
        // description. Any other case looks up the creator's user name.
        if (ocorrencia.getIdUsuarioCriador() != null && ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
            fichaProcessoOcorrenciaReportVO.setServidorOrigem("Requerente Web");
        } else if (TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica()) && (ocorrencia.getCodigo() == 1)) {
            fichaProcessoOcorrenciaReportVO.setServidorOrigem(TipoCaracteristica.ANONIMO.getDescricao());
        } else {
            fichaProcessoOcorrenciaReportVO.setServidorOrigem(new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador()));
        }
        // The destination stays unset when there is no author, and is null when no person is found
        // for the author's code.
        if (ocorrencia.getAutor() != null) {
            final PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo(), fichaPdfVO.getIdCliente());
            fichaProcessoOcorrenciaReportVO.setServidorDestino(pessoaScp != null ? pessoaScp.getNome() : null);
        }
        final List<AnexoVO> anexosParaAdicionar = listaAnexosParaAdicionar(sessaoJwt, ocorrencia, fichaPdfVO, fichaPdfGrupoVO, processo.getIdProcesso());
        // An empty list leaves the report entry's attachments as the constructor set them.
        if (!anexosParaAdicionar.isEmpty()) {
            fichaProcessoOcorrenciaReportVO
                    .setAnexos(FichaProcessoOcorrenciaAnexoReportVO.converterAnexos(anexosParaAdicionar, fichaPdfVO.getDiretorio()));
        }
        return fichaProcessoOcorrenciaReportVO;
    }

    private List<AnexoVO> listaAnexosParaAdicionar(final TramitacaoProcessoSessaoJwt sessaoJwt, final ProcessoOcorrenciaModel ocorrencia,
            final FichaPdfVO fichaPdfVO, final FichaPdfGrupoVO fichaPdfGrupoVO, final UUID idProcesso) throws IOException {
        // The form document is built first so that it heads both the returned attachment list and
        // the file-name list.
        final Optional<AnexoVO> docDaOcorrencia = processaDocOcorrencia(sessaoJwt, ocorrencia, fichaPdfVO);

        final List<AnexoVO> anexosParaAdicionar = new ArrayList<>();
        docDaOcorrencia.ifPresent(doc -> anexosParaAdicionar.add(doc));
        final List<AnexoVO> anexosOcorrencia = new AnexoControlador(sessaoJwt).listarTodosAnexosPorIdProcessoEIdProcessoOcorrencia(idProcesso,
                ocorrencia.getIdProcessoOcorrencia(), fichaPdfVO.getIdCliente(), false, null);

        // Besides returning the printable subset, this call appends every fetched attachment to
        // anexosParaAdicionar, including those marked only as a signature log.
        final List<AnexoVO> anexosValidosParaGerarPDF = separaArquivosValidosParaGerarPdf(anexosParaAdicionar, anexosOcorrencia);
        final var ficha = fichaPdfVO.getFicha();
        // Appends rather than replaces, so a group shared across occurrences collects every
        // occurrence's names.
        fichaPdfGrupoVO.getNomeArquivos().addAll(listaNomesAnexos(sessaoJwt, anexosValidosParaGerarPDF, ficha, docDaOcorrencia, fichaPdfVO.getIdCliente()));
        return ordenaAnexos(anexosParaAdicionar);
    }

    private Optional<AnexoVO> processaDocOcorrencia(final TramitacaoProcessoSessaoJwt sessaoJwt, final ProcessoOcorrenciaModel ocorrencia,
            final FichaPdfVO fichaPdfVO) throws IOException {
        final var ficha = fichaPdfVO.getFicha();
        // Matches form documents by occurrence code; when several match, findAny may return any of
        // them.
        final var fichaDocVO = fichaPdfVO.getFichaForm().getDocumentos().stream()
                .filter(doc -> Objects.equals(doc.getCodOcorrencia(), ocorrencia.getCodigo())).findAny();
        if (fichaDocVO.isPresent()) {
            final AnexoVO docDaOcorrencia = new AnexoVO();
            final ConsultaFichaDocumentoVO doc = fichaDocVO.get();
            docDaOcorrencia.setNome("Documento");
            docDaOcorrencia.setDescricao("Documento");
            docDaOcorrencia.setAnexo(doc.getPdf());
            final String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador());

            // A null or blank creator name leaves the emitter unset.
            if (nomeUsuarioCriador != null && !nomeUsuarioCriador.isBlank()) {
                docDaOcorrencia.setEmissor(nomeUsuarioCriador);
            }
            docDaOcorrencia.setDataCriacao(ocorrencia.getDataCriacao());
            // Strips the data-URI prefix before Base64 decoding, then authenticates the PDF with
            // the export's authentication code and stamps it with the inserted-by details.
            final byte[] modeloDocEmPdf = PDFUtil.autenticar(Base64.getDecoder().decode(doc.getPdf().replaceAll("data:application/pdf;base64,", "")),
                    fichaPdfVO.getCodigoAutenticacao(), ficha);
            final byte[] modeloDocPdfComInsertedPorInseridosInformacoes = new ConsultaProcessoControlador(sessaoJwt).inseridoPorNoDocumentos(docDaOcorrencia,
                    modeloDocEmPdf);
            // A random UUID file name keeps the temporary files of different documents from
            // colliding. The path becomes nomeArqLocal, which listaNomesAnexos later returns.
            final String caminhoModeloDocEmPdf = new PdfMergerService().criaArquivoPdfTemporario(modeloDocPdfComInsertedPorInseridosInformacoes,
                    UUID.randomUUID().toString().concat(".pdf"));
            docDaOcorrencia.setNomeArqLocal(caminhoModeloDocEmPdf);
            return Optional.of(docDaOcorrencia);
        }
        return Optional.empty();
    }

    private List<String> listaNomesAnexos(final TramitacaoProcessoSessaoJwt sessaoJwt, final List<AnexoVO> anexosValidosParaGerarPDF,
            final FichaProcessoReportVO ficha, final Optional<AnexoVO> docDaOcorrencia, final UUID idCliente) {
                final List<AnexoVO> anexosParaOrdenar = new ArrayList<>();
                docDaOcorrencia.ifPresent(doc -> anexosParaOrdenar.add(doc));
        // When the ficha already carries attachments, the given records are used as they are.
        // Otherwise each record is re-fetched without its bytes, and only those found with a local
        // file path are kept.
        if (ficha.getAnexos() != null) {
            anexosParaOrdenar.addAll(anexosValidosParaGerarPDF);
        } else {
            for (final AnexoVO anexo : anexosValidosParaGerarPDF) {
                final AnexoVO anexoModificado = new AnexoControlador(sessaoJwt).buscarAnexoSemAnexoByte(anexo.getId(), null, idCliente);
                if (anexoModificado == null) {
                    // A missing attachment is logged and skipped instead of failing the export.
                    log.warn("Anexo {} indisponivel: a ficha sera gerada sem este anexo.", anexo.getNome());
                } else if (anexoModificado.getNomeArqLocal() != null) {
                    anexosParaOrdenar.add(anexoModificado);
                }
            }
        }
        // Sorted with the same rule as the report's attachment list, so files follow the same type
        // and code order.
        return ordenaAnexos(anexosParaOrdenar).stream().map(anexo -> anexo.getNomeArqLocal()).toList();
    }

    private List<AnexoVO> separaArquivosValidosParaGerarPdf(final List<AnexoVO> anexosParaAdicionar, final List<AnexoVO> anexosOcorrencia) {
        List<AnexoVO> anexosValidosParaGerarPDF = new ArrayList<>();
        // A null attachment list yields an empty printable list and leaves anexosParaAdicionar
        // unchanged.
        if (Optional.ofNullable(anexosOcorrencia).isPresent()) {
            anexosParaAdicionar.addAll(anexosOcorrencia);
            anexosValidosParaGerarPDF = anexosOcorrencia.stream().filter(anexo -> !anexo.getSomenteLogAssinatura()).collect(Collectors.toList());

        }
        return anexosValidosParaGerarPDF;
    }

    /**
     * Sorts the given list in place and returns that same list, first by ordemNaFicha and then by
     * code with null codes last.
     */
    protected List<AnexoVO> ordenaAnexos(final List<AnexoVO> anexos) {
        anexos.sort(Comparator.comparingInt(this::ordemNaFicha).thenComparing(AnexoVO::getCodigo, Comparator.nullsLast(Comparator.naturalOrder())));
        return anexos;
    }

    // Tipos ate DOCUMENTO seguem a ordem do tipo; os demais vao para o fim
    private int ordemNaFicha(final AnexoVO anexo) {
        final var ordemDoTipo = TipoAnexo.getOrdemPorDescricao(anexo.getDescricao());
        // All types past DOCUMENTO tie at Integer.MAX_VALUE and fall back to code order. For
        // example, codes 7, null and 4 sort as 4, 7, null, after every lower-ordered type.
        return ordemDoTipo <= TipoAnexo.DOCUMENTO.getOrdem() ? ordemDoTipo : Integer.MAX_VALUE;
    }
}
