package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.Assinatura;
import br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoAssinaturaLoteVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaCertificadoItensDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.FinalizarAssinaturaRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Orquestra a assinatura digital qualificada (PAdES).
 * <p>
 * Fase 1 ({@link #assinarQualificada}) envolve certificado e cadeia, monta os parâmetros via {@link PdfPartesItensDTO}, chama
 * {@link AssinaturaIncrementalControlador#prepararAssinaturaQualificada(PdfPartesDTO, X509Certificate, List, String) prepararAssinaturaQualificada}
 * e registra o estado pendente em ASSINATURAPENDENTE.
 * <p>
 * Fase 2 ({@link #finalizar}) é delegada a {@link AssinaturaQualificadaFinalizacaoControlador#finalizar(java.util.List)}; ao fim, remove
 * registros expirados de assinaturas pendentes.
 */
@SuppressWarnings("PMD.AvoidLiteralsInIfCondition")
@Service
public class AssinaturaQualificadaControlador {

    private static final Logger log = LoggerFactory.getLogger(AssinaturaQualificadaControlador.class);

    private static final long HORAS_ATE_EXPIRAR = 24L;

    private final AssinaturaIncrementalControlador assinaturaIncrementalControlador;
    private final DocumentoControlador documentoControlador;
    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Executa a Fase 1 da assinatura qualificada para os itens do lote.
     *
     * @param documentoAssinaturaLoteRequest itens aguardando assinatura qualificada
     * @return uma resposta por item com o id da pendência e os atributos a assinar
     */
    public List<PrepararAssinaturaResponseDTO> gravarDados(final DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
        return this.documentoControlador.gravarDadosAssinatura(documentoAssinaturaLoteRequest, this::assinarQualificada);
    }

    /**
     * Mesmo fluxo de {@link #gravarDados}, mas para a consulta externa de um cliente informado.
     *
     * @param idCliente cliente esperado da consulta externa
     * @param documentoAssinaturaLoteRequest itens aguardando assinatura qualificada
     * @return uma resposta por item com o id da pendência e os atributos a assinar
     */
    public List<PrepararAssinaturaResponseDTO> gravarDadosExterno(final UUID idCliente,
            final UUID idDocumentoAssinatura,
            final DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
        exigirCliente(idCliente);
        return this.documentoControlador.gravarDadosAssinatura(
                idCliente,
                idDocumentoAssinatura,
                documentoAssinaturaLoteRequest,
                this::assinarQualificada);
    }

    public PrepararAssinaturaResponseDTO assinarQualificada(final AssinaturaCertificadoItensDTO dados) {

        final DocumentoAssinaturaModel documentoAssinatura = (DocumentoAssinaturaModel) dados.alvoAssinatura();
        final DocumentoModel documentoModel = documentoAssinatura.getDocumento();
        exigirNivelCompativelComOFluxoQualificado(documentoModel);
        final AssinaturaPendenteModel pendente = this.prepararFase1(
                dados,
                documentoModel,
                getDecreto(documentoAssinatura),
                pdfParaAssinar(documentoModel, dados),
                codigoDeAutenticidade(documentoAssinatura, documentoModel));

        // Guarda na pendência o id do DOCUMENTOASSINATURA, usado na fase 2.
        pendente.setIdDocumentoAssinatura(documentoAssinatura.getIdDocumentoAssinatura());

        this.gravarPendencia(pendente, dados.conexao());
        return new PrepararAssinaturaResponseDTO(
                pendente.getIdAssinaturaPendente().toString(),
                documentoAssinatura.getIdDocumentoAssinatura() == null ? null
                        : documentoAssinatura.getIdDocumentoAssinatura().toString(),
                Base64.getEncoder().encodeToString(pendente.getSignedAttrs()),
                new EsMensagens());
    }

    /**
     * Código de autenticidade gravado no carimbo desta assinatura: o id da assinatura ou, enquanto ela ainda não tem id, o id do
     * próprio documento, que a consulta de autenticidade não encontra.
     */
    static UUID codigoDeAutenticidade(final DocumentoAssinaturaModel documentoAssinatura, final DocumentoModel documentoModel) {
        if (documentoAssinatura != null && documentoAssinatura.getIdDocumentoAssinatura() != null) {
            return documentoAssinatura.getIdDocumentoAssinatura();
        }
        log.warn("Assinatura ainda sem id na Fase 1; o carimbo recebe o id do documento {}. A consulta de autenticidade busca por "
                + "idDocumentoAssinatura e nao vai encontra-lo.",
                documentoModel == null ? null : documentoModel.getIdDocumento());
        return documentoModel == null ? null : documentoModel.getIdDocumento();
    }

    /**
     * URL de consulta gravada no carimbo; com URL e código de autenticidade informados, o código é acrescentado ao final do caminho.
     */
    static String urlDeConsulta(final String url, final UUID codigoAutenticidade) {
        if (url == null || url.isBlank() || codigoAutenticidade == null) {
            return url;
        }
        return String.format("%s/%s", url, codigoAutenticidade);
    }

    /**
     * Nome do assinante no carimbo. Prevalece o informado, e o CN do certificado entra como reserva para o carimbo não sair sem
     * assinante.
     */
    static String nomeParaOCarimbo(final String nomeInformado, final X509Certificate certificadoTitular) {
        if (nomeInformado != null && !nomeInformado.isBlank()) {
            return nomeInformado;
        }
        return AssinaturaIncrementalControlador.nomeComumDoTitular(certificadoTitular);
    }

    /**
     * Prepara a assinatura usando o id do próprio alvo como código de autenticidade.
     */
    public AssinaturaPendenteModel prepararFase1(final AssinaturaCertificadoItensDTO dados,
            final AnexoWrapper alvo, final String decreto,
            final String base64Arquivo) {
        return this.prepararFase1(dados, alvo, decreto, base64Arquivo, alvo.getId());
    }

    public AssinaturaPendenteModel prepararFase1(final AssinaturaCertificadoItensDTO dados,
            final AnexoWrapper alvo, final String decreto,
            final String base64Arquivo,
            final UUID codigoAutenticidade) {

        // Um nível PAdES declarado precisa estar implementado.
        if (alvo.getNivelPades() != null) {
            NivelPAdES.validarImplementado(alvo.getNivelPades());
        }

        // Certificado do titular; a cadeia chega à parte, em Base64 separado por ";".
        final X509Certificate certificadoTitular = decodificarCertificado(dados.certificadoBase64());

        final PdfPartesItensDTO partesPdfItens = new PdfPartesItensDTO(
                TipoAssinatura.QUALIFICADA,
                dados.certificadoBase64(),
                base64Arquivo,
                /* base64bancoImagem inicial */ null,
                dados.brasao().getImagem(),
                urlDeConsulta(dados.url(), codigoAutenticidade),
                codigoAutenticidade == null ? null : codigoAutenticidade.toString(),
                nomeParaOCarimbo(dados.nomeAssinanteCertificado(), certificadoTitular));
        final PdfPartesDTO partesPdf = new PdfPartesDTO(alvo, dados.diretorioArq(), partesPdfItens, decreto);
        partesPdf.setRazao("Assinatura qualificada com certificado ICP-Brasil pelo sistema eProcessos.");
        final List<X509Certificate> cadeiaInformada = decodificarCadeia(dados.cadeiaBase64());
        // Completa pelo AIA o que faltar na cadeia informada.
        final List<X509Certificate> cadeiaCompleta = ResolvedorDeCadeiaAia.completar(
                certificadoTitular,
                cadeiaInformada);
        // Ordena a cadeia a partir do certificado do titular para montar o SignedData PKCS#7
        final List<X509Certificate> cadeia = AssinaturaIncrementalControlador.ordenarCadeia(certificadoTitular, cadeiaCompleta);
        if (cadeia.size() <= 1) {
            log.warn("Cadeia de certificados ausente ou incompleta para alvo={}. O CMS sai sem intermediarias e validadores podem "
                    + "acusar identidade desconhecida.", alvo.getId());
        }

        return this.assinaturaIncrementalControlador.prepararAssinaturaQualificada(
                partesPdf,
                certificadoTitular,
                cadeia,
                dados.diretorioArq());
    }

    /**
     * Roda no usuário autenticado a finalização via {@link AssinaturaQualificadaFinalizacaoControlador}. Depois dela, remove
     * pendências expiradas (mesmo {@code Conexao}; limiar de {@link #HORAS_ATE_EXPIRAR} horas) para limpar assinaturas antigas que o
     * cliente não confirmou.
     *
     * @param itens payloads devolvidos pelo navegador com o PKCS#7 em Base64
     * @return resposta de sucesso ao cliente ou mensagens de erro da finalização
     */
    public EsMensagens finalizar(final java.util.List<FinalizarAssinaturaRequestDTO> itens) {
        return this.finalizar(null, itens);
    }

    /**
     * Finalização para a consulta externa: roda como o usuário-serviço de integração e usa o parâmetro do cliente informado em vez
     * do da {@linkplain TramitacaoProcessoSessaoJwt sessão} JWT.
     *
     * @param idCliente cliente informado pela URL externa
     * @param itens payloads devolvidos pelo navegador com o PKCS#7 em Base64
     * @return resposta de sucesso ao cliente ou mensagens de erro da finalização
     */
    public EsMensagens finalizarExterno(final UUID idCliente, final java.util.List<FinalizarAssinaturaRequestDTO> itens) {
        exigirCliente(idCliente);
        return this.finalizar(idCliente, itens);
    }

    private EsMensagens finalizar(final UUID idCliente,
                                  final java.util.List<FinalizarAssinaturaRequestDTO> itens) {
        final UsuarioLogado usuarioConexao = idCliente == null ? this.sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        final UUID idClienteParametro = idCliente == null
                ? new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO)
                : new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        // Uma única transação cobre a finalização e a limpeza das pendências expiradas.
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            conexao.beginTransaction();
            try {
                final ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                final FinalizacaoGatewayJpa gateway = new FinalizacaoGatewayJpa(conexao, parametro.getDiretorioArquivo());
                final EsMensagens esMensagens = new AssinaturaQualificadaFinalizacaoControlador(gateway).finalizar(itens);
                // Expira as pendências antigas depois da finalização, na mesma transação. O DAO devolve
                // os nomes dos PDFs parciais, que são removidos do disco após o commit.
                final List<String> parciaisOrfaos = new AssinaturaPendenteDAO(conexao)
                        .expirarAnterioresA(limiteDeExpiracao());
                conexao.commitTransaction();
                removerParciaisDoDisco(parciaisOrfaos, parametro.getDiretorioArquivo());
                return esMensagens;
            } catch (RuntimeException e) {
                conexao.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Apaga do DIRETORIOARQUIVO os PDFs parciais cuja pendência a limpeza acabou de remover.
     * <p>
     * Roda depois do commit; uma falha ao remover um arquivo é apenas registrada no log.
     */
    private static void removerParciaisDoDisco(final List<String> nomesDeArquivo, final String diretorio) {
        if (nomesDeArquivo == null || nomesDeArquivo.isEmpty()) {
            return;
        }
        for (String nomeArquivo : nomesDeArquivo) {
            try {
                Files.deleteIfExists(Paths.get(diretorio, nomeArquivo));
            } catch (IOException | RuntimeException e) {
                log.warn("Nao foi possivel remover o PDF parcial abandonado '{}'. O registro em ASSINATURAPENDENTE ja foi excluido.",
                        nomeArquivo, e);
            }
        }
    }

    /**
     * Rejeita documento com nível PAdES declarado que não usa o fluxo qualificado.
     */
    private static void exigirNivelCompativelComOFluxoQualificado(final DocumentoModel documento) {
        final boolean nivelDeclarado = documento != null && documento.getNivelPades() != null;
        if (nivelDeclarado && !DocumentoControlador.usarFluxoQualificado(documento)) {
            throw new TramitacaoProcessoBusinessException(
                    "Este documento não usa assinatura digital PAdES e precisa ser assinado pelo caminho antigo. "
                            + "Atualize a tela e assine novamente.");
        }
    }

    private static void exigirCliente(final UUID idCliente) {
        if (idCliente == null) {
            throw new TramitacaoProcessoBusinessException("Cliente nao informado para a assinatura em consulta externa.");
        }
    }

    private static Date limiteDeExpiracao() {
        return new Date(System.currentTimeMillis() - HORAS_ATE_EXPIRAR * 60L * 60L * 1000L);
    }

    private void gravarPendencia(final AssinaturaPendenteModel pendente, final Conexao conexaoDaTransacao) {
        // A pendência só é gravada na conexão da transação da Fase 1; sem ela, aborta.
        if (conexaoDaTransacao == null) {
            throw new TramitacaoProcessoBusinessException(
                    "Falha interna ao preparar a assinatura qualificada: transacao nao disponivel para gravar o estado da assinatura.");
        }
        new AssinaturaPendenteDAO(conexaoDaTransacao).gravar(pendente);
    }

    /**
     * Decodifica o certificado informado em Base64; ausente ou inválido, lança erro de negócio.
     */
    private static X509Certificate decodificarCertificado(final String certificadoBase64) {
        if (certificadoBase64 == null || certificadoBase64.isBlank()) {
            throw new TramitacaoProcessoBusinessException("Certificado digital nao informado para a assinatura qualificada.");
        }
        try {
            return AssinaturaIncrementalControlador.decodificarCertificado(
                    Base64.getDecoder().decode(certificadoBase64));
        } catch (IllegalArgumentException e) {
            throw new TramitacaoProcessoBusinessException(
                    "O certificado digital informado nao esta em um formato valido.", e);
        }
    }

    /**
     * A cadeia vem opcional: certificados em Base64 separados por ";", cada um decodificado como o certificado do titular.
     */
    private static List<X509Certificate> decodificarCadeia(final String cadeiaBase64) {
        if (cadeiaBase64 == null || cadeiaBase64.isBlank()) {
            return List.of();
        }
        final List<X509Certificate> certificados = new java.util.ArrayList<>();
        for (String certificadoBase64 : cadeiaBase64.split(";")) {
            if (!certificadoBase64.isBlank()) {
                certificados.add(decodificarCertificado(certificadoBase64.trim()));
            }
        }
        return certificados;
    }

    /**
     * PDF da última assinatura confirmada, em Base64 com cabeçalho de data URL, se houver; senão o conteúdo atual
     * do anexo no diretório configurado.
     */
    private static String pdfParaAssinar(final DocumentoModel documentoModel, final AssinaturaCertificadoItensDTO dados) {
        return Assinatura.getArquivoComUltimaAssinatura(dados.assinados()).map(
                assinatura -> ("data:application/pdf;base64,") + (Assinatura.getBase64DocUltimaAssinatura(assinatura,
                        dados.diretorioArq())))
                .orElseGet(() -> documentoModel.getAnexo(dados.diretorioArq()));
    }

    @SuppressWarnings("unchecked")
    private String getDecreto(final DocumentoAssinaturaModel documentoAssinaturaModel) {
        return Optional.ofNullable(documentoAssinaturaModel.getArtigoDecretoAssinatura())
                .map(ArtigoDecretoAssinaturaModel::getDescricao)
                .orElse("Lei nº 14.063/2020");
    }

    public AssinaturaQualificadaControlador(final AssinaturaIncrementalControlador assinaturaIncrementalControlador,
            final DocumentoControlador documentoControlador, final TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.assinaturaIncrementalControlador = assinaturaIncrementalControlador;
        this.documentoControlador = documentoControlador;
        this.sessaoJwt = sessaoJwt;
    }

}
