package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.ArtigoDecretoVO;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.controller.PaginacaoAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaDigitalExternaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.DocumentoGeradorHash;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.controller.validador.documentos.ValidadorPdf;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.DadosAssinaturaSistemaExternoDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoAssinaturaWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.io.IOException;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Coordena as modificacoes realizadas em anexos: assinaturas externas, paginacao e leitura
 * dos arquivos assinados.
 */
@Service
public class AnexoModificacoesControlador implements UsuarioLogadoResolver {

    private static final Logger log = LoggerFactory.getLogger(AnexoModificacoesControlador.class);
    private final UsuarioLogado usuarioConexao;
    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Used outside Spring injection: the JWT session is kept only when the given user is itself a
     * TramitacaoProcessoSessaoJwt. Otherwise it stays null, and getUsuarioConexao falls back to
     * the integration user.
     */
    public AnexoModificacoesControlador(final UsuarioLogado usuarioLogado) {
        this.usuarioConexao = usuarioLogado;
        this.sessaoJwt = usuarioLogado instanceof TramitacaoProcessoSessaoJwt usuarioSessaoJwt
                ? usuarioSessaoJwt
                : null;
    }

    /**
     * @param usuarioLogado  usuario usado para abrir as conexoes
     * @param sessaoJwt      sessao JWT do usuario autenticado
     */
    @Autowired
    public AnexoModificacoesControlador(
            final UsuarioLogado usuarioLogado, final TramitacaoProcessoSessaoJwt sessaoJwt) {
        // Connections are always opened with usuarioLogado, while getUsuarioConexao reports
        // sessaoJwt. The two may be different objects.
        this.usuarioConexao = usuarioLogado;
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Obtem todas as assinaturas de sistemas externos para um anexo de processo
     *
     * @return {@link Optional} da lista de assinaturas externas
     */
    public Optional<List<AssinaturaVO>> obterAssinaturasExternas(
            final UUID idCliente, final UUID idProcessoAnexo) {
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            // The id is tried first as a process attachment and then as a document. If neither
            // exists, orElseThrow raises NoSuchElementException, which the catch below turns into
            // Optional.empty().
            final AnexoWrapper anexoWrapper =
                    new ProcessoAnexoDAO(conexao)
                            .buscarProcessoAnexoPorId(idProcessoAnexo)
                            .or(
                                    () ->
                                            new DocumentoDAO(conexao)
                                                    .buscarDocumentoAnexoWrapperPorId(
                                                            idProcessoAnexo))
                            .orElseThrow();
            // The client's shared parameter row supplies the directory from which the attachment
            // content is read.
            final ParametroModel parametro =
                    new ParametroDAO(conexao)
                            .buscarParametroPorIdCliente(
                                    getIdClienteTabela(idCliente, TabelasCompartilhadas.PARAMETRO));

            // This delegates to the byte overload, which opens a second connection while this one
            // is still open.
            return obterAssinaturasExternas(
                    idCliente,
                    obterBytesAnexoDoModel(
                            anexoWrapper, anexoWrapper::getAnexo, parametro.getDiretorioArquivo()));
        } catch (final NoSuchElementException exception) {
            // Only NoSuchElementException is caught, from a missing attachment or a null data URL.
            // Other runtime errors reach the caller.
            log.error("Erro ao obter assinaturas de sistemas externos.", exception);
        }
        return Optional.empty();
    }

    /**
     * Obtem todas as assinaturas de sistemas externos para um array de bytes
     *
     * @return {@link Optional} da lista de assinaturas externas
     */
    public Optional<List<AssinaturaVO>> obterAssinaturasExternas(
            final UUID idCliente, final byte[] byteAnexo) {
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            // If verificarAssinaturas yields nothing, orElseThrow raises NoSuchElementException.
            // The catch here does not handle it, so it propagates. It is caught only when called
            // through the UUID overload.
            final DadosAssinaturaSistemaExternoDTO dadosAssinatura =
                    new AssinaturaDigitalExternaControlador(new ValidadorPdf())
                            .verificarAssinaturas(byteAnexo)
                            .orElseThrow();
            // With no current decree a blank VO is used, so the VOs never receive null.
            final ArtigoDecretoVO decreto =
                    Optional.ofNullable(
                                    new ArtigoDecretoAssinaturaDAO(conexao)
                                            .buscarArtigoDecretoAssinaturaVigente(idCliente))
                            .map(ArtigoDecretoVO::new)
                            .orElse(ArtigoDecretoVO.obterEmBranco());
            // The hash covers the bytes exactly as received and is passed hex-encoded to every
            // AssinaturaVO.
            final byte[] hash = DocumentoGeradorHash.sha256(byteAnexo);

            return Optional.of(
                    dadosAssinatura.toAssinaturaVOLista(
                            decreto, DocumentoGeradorHash.sha256ToHex(hash)));
        } catch (IOException exception) {
            // An IOException from this block is logged and ends in Optional.empty().
            log.error("Erro ao ler assinaturas.", exception);
        }
        return Optional.empty();
    }

    /**
     * No precomputed map, so in sequential mode every paginated file of the process is read from
     * disk again.
     */
    public PaginacaoAnexoVO aplicarPaginacao(
            final ProcessoAnexoModel anexo,
            final ParametroModel parametro,
            final byte[] byteAnexo) {
        return aplicarPaginacao(anexo, parametro, byteAnexo, null);
    }

    /**
     * Conta as paginas do anexo e, quando o processo usa paginacao sequencial, calcula a pagina
     * inicial global somando as paginas dos anexos de codigo menor.
     *
     * <p>Quando o parâmetro {@code paginasDoProcesso} é {@code null} e o processo usa paginacao
     * sequencial, o mapa de paginas do processo é calculado via
     * {@link #mapearPaginasDoProcesso(UUID, String)}.</p>
     *
     * @param anexo             anexo paginado que receberá a informacao
     * @param parametro         parametro contendo o local dos arquivos
     * @param byteAnexo         conteudo do anexo
     * @param paginasDoProcesso mapa anexo-paginas-contadas do processo, opcional
     * @return objeto de paginacao do anexo ou {@code null} quando o anexo nao possui paginacao
     */
    public PaginacaoAnexoVO aplicarPaginacao(final ProcessoAnexoModel anexo,
            final ParametroModel parametro, final byte[] byteAnexo,
            final Map<Integer, Integer> paginasDoProcesso) {
        // A null paginado counts as not paginated.
        if (!Boolean.TRUE.equals(anexo.getPaginado())) {
            return null;
        }

        final PaginacaoAnexoVO paginacaoAnexoVO = new PaginacaoAnexoVO();
        paginacaoAnexoVO.setInicio(0);
        // contarPaginas throws a business exception for a missing, empty or unreadable file.
        // Pagination never proceeds with a guessed count.
        paginacaoAnexoVO.setTotalPaginas(contarPaginas(
                byteAnexo, anexo.getCodigo(), anexo.getNomeArqLocal(), parametro.getDiretorioArquivo()));

        // Only SimNao.S enables sequential numbering. Any other value, including null, keeps start
        // 0 and the attachment's own page count.
        if (!SimNao.S.equals(anexo.getProcesso().getTipoProcesso().getPaginacaoSequencial())) {
            return paginacaoAnexoVO;
        }

        // Callers paginating several attachments of one process can pass the map once. This avoids
        // re-reading every file for each attachment.
        final Map<Integer, Integer> paginasPorAnexo = paginasDoProcesso != null
                ? paginasDoProcesso
                : mapearPaginasDoProcesso(anexo.getProcesso().getIdProcesso(), parametro.getDiretorioArquivo());

        int paginaInicial = 0;
        int totalPaginas = 0;
        // The own count set above is replaced by the sum over the map, and an attachment absent
        // from the map adds nothing. Example: {1:3, 2:5, 4:2} for code 4 gives inicio 8 and total
        // 10.
        for (final Map.Entry<Integer, Integer> anexoPaginado : paginasPorAnexo.entrySet()) {
            totalPaginas += anexoPaginado.getValue();
            // Anexos com codigo menor vem antes na numeracao sequencial
            if (anexoPaginado.getKey() < anexo.getCodigo()) {
                paginaInicial += anexoPaginado.getValue();
            }
        }
        paginacaoAnexoVO.setInicio(paginaInicial);
        // Total de paginas de todos os anexos paginados do processo
        paginacaoAnexoVO.setTotalPaginas(totalPaginas);
        return paginacaoAnexoVO;
    }

    /**
     * Conta, para cada arquivo paginado de um processo, a quantidade real de paginas do PDF lido
     * do diretorio local. O mapa retornado tem como chave o codigo do anexo e, como valor, a
     * quantidade de paginas.
     *
     * @param idProcesso identificador do processo
     * @param diretorio  diretorio local dos arquivos
     * @return mapa de anexo-paginas-contadas do processo
     */
    public Map<Integer, Integer> mapearPaginasDoProcesso(final UUID idProcesso, final String diretorio) {
        // Uses its own connection. One missing or unreadable file aborts the whole map with a
        // business exception.
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            final Map<Integer, Integer> paginasPorAnexo = new LinkedHashMap<>();
            for (final Object arquivo : new ProcessoDAO(conexao)
                    .listarArquivosPaginadosPorProcesso(idProcesso)) {
                // Each row is an Object[] of {Integer codigo, String nomeArqLocal}. A different
                // query shape fails here with ClassCastException.
                final Object[] resultArray = (Object[]) arquivo;
                final Integer codigo = (Integer) resultArray[0];
                final String nomeArqLocal = (String) resultArray[1];
                final byte[] arq = new RecuperaArquivo().getFile(nomeArqLocal, diretorio);
                paginasPorAnexo.put(codigo, contarPaginas(arq, codigo, nomeArqLocal, diretorio));
            }
            return paginasPorAnexo;
        }
    }

    /**
     * Conta as paginas de um PDF. A paginacao sequencial depende da contagem real do arquivo:
     * nao ha fallback — falta ou falha de leitura sao erros de negocio que interrompem a
     * operacao.
     */
    private int contarPaginas(final byte[] conteudo, final Integer codigoAnexo,
            final String nomeArqLocal, final String diretorio) {
        // A null or zero-length file is a business error naming the attachment, file and
        // directory.
        if (conteudo == null || conteudo.length == 0) {
            throw new TramitacaoProcessoBusinessException(
                    "Não foi possível paginar a ficha: o arquivo do anexo " + codigoAnexo + " (" + nomeArqLocal
                            + ") não foi encontrado ou está vazio em " + diretorio + ". A numeração "
                            + "sequencial depende de todos os anexos paginados do processo.");
        }
        try {
            return PDFUtil.obterQuantidadePaginas(conteudo);
        } catch (final RuntimeException e) {
            throw new TramitacaoProcessoBusinessException(
                    "Não foi possível paginar a ficha: o arquivo do anexo " + codigoAnexo + " (" + nomeArqLocal
                            + ") em " + diretorio + " não pôde ser lido como PDF.", e);
        }
    }

    /**
     * Funcao que insere a paginacao no arquivo compilado
     *
     * @return Array de bytes do anexo com paginacao
     */
    public byte[] inserirPaginacaoDoCompilado(
            final byte[] anexoModificado, final Integer totalPaginas, final Integer paginaInicial) {
        return PDFUtil.inserirPaginacao(anexoModificado, totalPaginas, paginaInicial);
    }

    /**
     * Only the wrapper is null-checked. getAnexo receives the directory, and a null result ends in
     * NoSuchElementException. Only the text after the first comma is decoded:
     * "data:application/pdf;base64,QUJD" gives the bytes of "ABC".
     */
    private <T> byte[] obterBytesAnexoDoModel(
            final T anexoWrapper, final UnaryOperator<String> getAnexo, final String diretorio) {
        return Optional.ofNullable(anexoWrapper)
                .map(model -> getAnexo.apply(diretorio))
                .map(anexo -> Base64.getDecoder().decode(anexo.split(",")[1]))
                .orElseThrow();
    }

    /**
     * Le os bytes do anexo assinado. Para o nivel PAdES N, o arquivo assinado pode estar no
     * ambiente local, em blob ou ausente, caso em que o anexo original e usado.
     */
    public <T extends AnexoAssinaturaWrapper> byte[] obterBytesAnexoAssinado(
            final T anexoAssinaturaWrapper, final String diretorio) {
        // For levels other than N, the signed file is read from local disk only.
        if (!NivelPAdES.N.equals(anexoAssinaturaWrapper.getAnexoWrapper().getNivelPades())) {
            return new RecuperaArquivo().getFile(anexoAssinaturaWrapper.getNomeArqLocal(), diretorio);
        }
        // For level N the fallback depends on the wrapper type. Unknown wrapper types decode the
        // original attachment directly.
        if (anexoAssinaturaWrapper instanceof final ProcessoAnexoAssinaturaModel assinaturaAnexo) {
            return obterBytesAnexoLegado(assinaturaAnexo, diretorio);
        }
        if (anexoAssinaturaWrapper instanceof final DocumentoAssinaturaModel assinaturaDocumento) {
            return obterBytesDocumentoLegado(assinaturaDocumento.getDocumento(), diretorio);
        }
        return decodificarDataUrl(anexoAssinaturaWrapper.getAnexoWrapper().getAnexo(diretorio));
    }

    private byte[] obterBytesAnexoLegado(
            final ProcessoAnexoAssinaturaModel assinatura, final String diretorio) {
        // The order is local signed file, then signed blob, then original attachment with a
        // warning. Blob presence is tested with getAnexoAssinado(), but the content is decoded
        // from getAnexoAssinado(diretorio).
        return lerArquivo(assinatura.getNomeArqLocal(), diretorio)
                .or(() -> Optional.ofNullable(assinatura.getAnexoAssinado())
                        .map(blob -> decodificarDataUrl(assinatura.getAnexoAssinado(diretorio))))
                .orElseGet(() -> {
                    log.warn("Arquivo assinado ausente para a assinatura de anexo {}; exibindo o anexo original",
                            assinatura.getIdProcessoAnexoAssinatura());
                    return decodificarDataUrl(assinatura.getAnexoWrapper().getAnexo(diretorio));
                });
    }

    private byte[] obterBytesDocumentoLegado(
            final DocumentoModel documento, final String diretorio) {
        // Documents have no blob step: the current signature's file if it can be read, else the
        // document's own data URL.
        return assinaturaVigente(documento)
                .flatMap(assinatura -> lerArquivo(assinatura.getNomeArqLocal(), diretorio))
                .orElseGet(() -> decodificarDataUrl(documento.getAnexo(diretorio)));
    }

    /**
     * Nome do arquivo local vigente do documento: para o nivel PAdES N, o da assinatura vigente
     * quando houver; nos demais casos, o nome do arquivo do documento.
     */
    public static String nomeArquivoVigente(final DocumentoModel documento) {
        if (!NivelPAdES.N.equals(documento.getNivelPades())) {
            return documento.getNomeArquivo();
        }
        // A blank file name on the current signature falls back to the document's file name.
        return assinaturaVigente(documento)
                .map(DocumentoAssinaturaModel::getNomeArqLocal)
                .filter(nome -> !nome.isBlank())
                .orElse(documento.getNomeArquivo());
    }

    private static Optional<DocumentoAssinaturaModel> assinaturaVigente(final DocumentoModel documento) {
        // Null assinantes counts as none. The current signature is not deleted, is signed and has
        // a non-blank hash. The latest dataAssinatura wins, and on ties a null dataCriacao ranks
        // lowest.
        return Optional.ofNullable(documento.getAssinantes()).orElse(List.of()).stream()
                .filter(assinatura -> assinatura.getDataExclusao() == null
                        && assinatura.getDataAssinatura() != null)
                .filter(assinatura -> assinatura.getHashAnexoAssinado() != null
                        && !assinatura.getHashAnexoAssinado().isBlank())
                .max(Comparator.comparing(DocumentoAssinaturaModel::getDataAssinatura)
                        .thenComparing(DocumentoAssinaturaModel::getDataCriacao,
                                Comparator.nullsFirst(Comparator.naturalOrder())));
    }

    /** Le um arquivo do ambiente local; {@link Optional#empty()} quando nao ha nome ou o arquivo sumiu. */
    private Optional<byte[]> lerArquivo(final String nomeArquivo, final String diretorio) {
        // A null or blank name returns empty without touching the disk.
        if (nomeArquivo == null || nomeArquivo.isBlank()) {
            return Optional.empty();
        }
        final byte[] conteudo = new RecuperaArquivo().getFile(nomeArquivo, diretorio);
        if (conteudo == null) {
            log.warn("Arquivo assinado {} nao encontrado em disco", nomeArquivo);
        }
        return Optional.ofNullable(conteudo);
    }

    private static byte[] decodificarDataUrl(final String dataUrl) {
        // No comma raises ArrayIndexOutOfBoundsException, and a null argument raises
        // NullPointerException.
        return Base64.getDecoder().decode(dataUrl.split(",")[1]);
    }

    @Override
    public UsuarioLogado getUsuarioConexao() {
        // Without a JWT session the hardcoded integration user is returned.
        return sessaoJwt != null ? sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }
}
