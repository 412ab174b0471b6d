/*
 * Drives the qualified PAdES signature of process attachments in phases. preparar resolves the PDF
 * to sign, which is either the latest version of an existing attachment or a loose Base64 PDF.
 * AssinaturaQualificadaControlador then produces the pending signature, which preparar stores
 * before returning its id and the signed attributes. The static finalize methods take that id and
 * the client's signature, complete the signature through FinalizacaoGatewayAnexo on the caller's
 * connection, and then save the attachment signature. Calls without idCliente use the logged-in
 * session, and calls with idCliente use the integration user.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaCertificadoItensDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.FinalizarAssinaturaRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaAnexoRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * Orquestra a assinatura qualificada (PAdES) de anexos de processo.
 */
@Service
public class AssinaturaAnexoQualificadaControlador {

    /**
     * Message used when the finalize step is reached without a pending id or without a signature.
     */
    private static final String ASSINATURA_NAO_CONCLUIDA =
            "A assinatura digital nao foi concluida. Refaca a assinatura antes de gravar.";

    private final AssinaturaQualificadaControlador qualificada;
    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Fase 1 (anexo existente ou avulso): prepara a assinatura, grava o pendente e devolve os
     * signedAttrs para serem assinados.
     */
    public PrepararAssinaturaResponseDTO preparar(final PrepararAssinaturaAnexoRequestDTO request) {
        // This is rejected before any lookup, with the same text as a missing attachment.
        if (request.idProcessoAnexo() != null && request.idCliente() != null) {
            // Anexo existente so e aceito sem idCliente (modo interno).
            throw new TramitacaoProcessoBusinessException("Anexo nao encontrado.");
        }

        boolean anexoExistente = request.idProcessoAnexo() != null;
        if (!anexoExistente) {
            // A loose attachment is validated before the connection opens, so malformed Base64
            // fails early. An existing attachment is instead checked for access inside the
            // transaction.
            exigirAnexoLegivel(request.anexoBase64());
        }

        /* Modo externo: idCliente informado, com a conexao do integrador. */
        final UUID idClienteParametro = idClienteTabela(request.idCliente(), TabelasCompartilhadas.PARAMETRO);
        // Parameter and process data are resolved through separate client ids. The parameter id
        // gives the file directory and the consultation link, and the process id is used for the
        // coat of arms and the access check.
        final UUID idClienteProcesso = idClienteTabela(request.idCliente(), TabelasCompartilhadas.PROCESSO);

        final String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);

        try (var conexao = new Conexao(usuarioDaConexao(request.idCliente()))) {
            conexao.beginTransaction();
            // Any RuntimeException in this block rolls back the transaction and is rethrown, so a
            // failed phase 1 leaves no pending record.
            try {
                final ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                final var brasao = brasaoDoCliente(conexao, idClienteProcesso);

                // A ultima versao assinada e quem se deve assinar de novo.
                AnexoExistenteParaAssinatura existente = anexoExistente
                        ? AnexoExistenteParaAssinatura.carregar(conexao, request.idProcessoAnexo(), idClienteProcesso,
                                parametro.getDiretorioArquivo())
                        : null;
                // For an existing attachment this is the content chosen by carregar (the latest
                // signed version or the original); for a loose one it is the request Base64 as
                // received.
                final String pdfBase = anexoExistente ? existente.base64ComMime() : request.anexoBase64();
                final AnexoWrapper alvo = anexoExistente ? existente.anexo() : new AnexoAvulso(request.anexoBase64());

                final AssinaturaCertificadoItensDTO dados = new AssinaturaCertificadoItensDTO(
                        null,
                        request.nomeAssinante(),
                        request.certificadoBase64(),
                        request.cadeiaBase64(),
                        List.of(),
                        parametro.getDiretorioArquivo(),
                        brasao,
                        urlConsultaAnexoAssinado,
                        conexao);

                // Codigo de autenticidade: passado a Fase 1 e usado como id do pendente.
                final UUID codigoAutenticidade = UUID.randomUUID();
                // The id is set after prepararFase1 returns, so it replaces any id that method
                // might have assigned and matches the code passed into phase 1.
                final AssinaturaPendenteModel pendente = qualificada.prepararFase1(
                        dados, alvo, "Lei nº 14.063/2020", pdfBase, codigoAutenticidade);
                if (pendente != null) {
                    pendente.setIdAssinaturaPendente(codigoAutenticidade);
                }

                // The pending record is committed before the response is built, so the returned id
                // already exists when the client calls the finalize step.
                new AssinaturaPendenteDAO(conexao).gravar(pendente);
                conexao.commitTransaction();

                // The second field is sent as null. The signed attributes go out in standard
                // Base64 so the client can sign them with its certificate.
                return new PrepararAssinaturaResponseDTO(
                        pendente.getIdAssinaturaPendente().toString(),
                        null,
                        Base64.getEncoder().encodeToString(pendente.getSignedAttrs()),
                        new EsMensagens());

            } catch (RuntimeException e) {
                conexao.rollbackTransaction();
                throw e;
            }
        }
    }

    /// Fase 3: finaliza a assinatura pendente com a assinatura recebida, na {@link Conexao} da transacao do
    /// processo.
    public static void finalizarNaTransacao(
            final Conexao conexao,
            final String diretorioArquivo,
            final ProcessoAnexoAssinaturaModel anexoAssinatura,
            final UUID idAssinaturaPendente,
            final String assinaturaBase64) {
        // A missing pending id, or a null or blank signature, is treated as an unfinished
        // signature and fails before any gateway work.
        if (idAssinaturaPendente == null || assinaturaBase64 == null || assinaturaBase64.isBlank()) {
            throw new TramitacaoProcessoBusinessException(ASSINATURA_NAO_CONCLUIDA);
        }

        final FinalizacaoGatewayAnexo gateway = new FinalizacaoGatewayAnexo(conexao, diretorioArquivo, anexoAssinatura);
        // Finalization uses the caller's connection, so it commits or rolls back together with the
        // rest of the process transaction; the request carries only the pending id and the
        // signature.
        new AssinaturaQualificadaFinalizacaoControlador(gateway).finalizar(
                List.of(new FinalizarAssinaturaRequestDTO(idAssinaturaPendente, null, assinaturaBase64)));
    }

    /// Finaliza a assinatura qualificada e grava a assinatura do anexo na mesma transacao.
    public static ProcessoAnexoAssinaturaModel finalizarEGravarNaTransacao(
            final Conexao conexao,
            final ProcessoDAO processoDao,
            final String diretorioArquivo,
            final ProcessoAnexoAssinaturaModel anexoAssinatura,
            final UUID idAssinaturaPendente,
            final String assinaturaBase64) {
        if (anexoAssinatura.getIdProcessoAnexoAssinatura() != null) {
            // A assinatura qualificada so pode ter sido gravada depois da Fase 3.
            throw new IllegalStateException("A assinatura qualificada de anexo nao pode ser gravada antes da Fase 3: "
                    + "o id dela e o codigo carimbado na Fase 1.");
        }
        // Finalizing before processoDao.gravar means that a failed finalization throws before any
        // attachment signature row is saved.
        finalizarNaTransacao(conexao, diretorioArquivo, anexoAssinatura, idAssinaturaPendente, assinaturaBase64);
        return processoDao.gravar(anexoAssinatura);
    }

    /// Anexo avulso: exige uma base64 de PDF informada e decodificavel.
    private static void exigirAnexoLegivel(final String anexoBase64) {
        // The data-URI prefix is removed wherever it appears, so
        // "data:application/pdf;base64,AAAA" is checked as "AAAA". A value that holds only the
        // prefix counts as not informed.
        final String semMime = anexoBase64 == null ? null : anexoBase64.replace("data:application/pdf;base64,", "");
        if (semMime == null || semMime.isBlank()) {
            throw new TramitacaoProcessoBusinessException("Anexo nao informado para a assinatura digital.");
        }
        try {
            // The decoded bytes are discarded because this call only validates the input; later
            // steps use the original string, prefix included.
            Base64.getDecoder().decode(semMime);
        } catch (final IllegalArgumentException e) {
            throw new TramitacaoProcessoBusinessException("O anexo informado nao esta em um formato valido.", e);
        }
    }

    /* Modo externo: usuario do integrador; interno: sessao do usuario logado. */
    private UsuarioLogado usuarioDaConexao(final UUID idCliente) {
        return idCliente == null ? this.sessaoJwt : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    private UUID idClienteTabela(final UUID idCliente, final TabelasCompartilhadas tabela) {
        // Without idCliente the owning client is derived from the session; with it, the owning
        // client comes from the given id.
        return idCliente == null
                ? new ComumControlador().idClienteTabelas(this.sessaoJwt, tabela)
                : new ComumControlador().idClienteTabelas(idCliente, tabela);
    }

    /**
     * Returns the client's registered coat of arms, or a new BrasaoModel carrying only the default
     * logo image when none is found.
     */
    private static BrasaoModel brasaoDoCliente(final Conexao conexao, final UUID idClienteProcesso) {
        final BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteProcesso);
        if (brasao != null) {
            return brasao;
        }
        // Sem brasao cadastrado, usa a logo padrao.
        final var padrao = new br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel();
        padrao.setImagem(br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel.getLogoSeltebex());
        return padrao;
    }

    public AssinaturaAnexoQualificadaControlador(
            final AssinaturaQualificadaControlador qualificada,
            final TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.qualificada = qualificada;
        this.sessaoJwt = sessaoJwt;
    }

    /// Anexo avulso, sem id, informado como base64.
    private record AnexoAvulso(String base64ComMime) implements AnexoWrapper {
        @Override public String getAnexo(final String diretorio) {
            return this.base64ComMime;
        }

        @Override public UUID getId() {
            return null;
        }

        @Override public NivelPAdES getNivelPades() {
            return NivelPAdES.B;
        }
    }
}
