package br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.CompartilhamentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.TipoAviso;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.CompactarAnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoModel;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.NivelCompartilhamento;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.configuracao.TpSgdbType;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DocumentoCompartilhadoControlador {

    private static final Logger log = LoggerFactory.getLogger(DocumentoCompartilhadoControlador.class);
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    private UsuarioLogado usuarioConexao;

    public DocumentoCompartilhadoControlador(TramitacaoProcessoSessaoJwt  sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
        this.usuarioConexao = sessaoJwt;
    }

    public DocumentoCompartilhadoControlador(UsuarioLogado usuarioConexao) {
        this.usuarioConexao = usuarioConexao;
    }

    public DocumentoCompartilhadoControlador() {
    }

    /**
     * Deriva o nivel do compartilhamento pelos identificadores preenchidos:
     * — insercao => DOCUMENTO;
     * — documentos selecionados => DOCUMENTO;
     * — pasta informada => PASTA;
     * — gaveta informada => GAVETA;
     * — nenhum identificador => DOCUMENTO.
     *
     * @param compartilhamento VO com os ids de gaveta/pasta/documentos e a flag de insercao
     * @return o {@link NivelCompartilhamento} que o compartilhamento representa
     */
    static NivelCompartilhamento nivelDe(CompartilhamentoVO compartilhamento) {
        // Na insercao o compartilhamento e sempre de documentos.
        if (compartilhamento.isInserirCompartilhamento()) {
            return NivelCompartilhamento.DOCUMENTO;
        }
        // A selecao de documentos tem prioridade sobre pasta/gaveta.
        if (compartilhamento.getIdsDocumento() != null && !compartilhamento.getIdsDocumento().isEmpty()) {
            return NivelCompartilhamento.DOCUMENTO;
        }
        // Sem selecao de documentos: deriva do identificador preenchido (pasta ou gaveta).
        if (compartilhamento.getIdMesaVirtualPasta() != null) {
            return NivelCompartilhamento.PASTA;
        }
        if (compartilhamento.getIdMesaVirtualGaveta() != null) {
            return NivelCompartilhamento.GAVETA;
        }
        return NivelCompartilhamento.DOCUMENTO;
    }

    /**
     * Compartilha o(s) documento(s) da Mesa Virtual com um ou mais usuarios. Note que, se a {@code lista de pessoas} estiver vazia, ele ira compartilhar com todos os usuarios daquele {@link LocalTramitacaoModel}
     *
     * @param compartilhamento  objeto {@link CompartilhamentoVO} que contem as informacoes necessarias para compartilhar documento da Mesa Virtual
     * @param idUsuarioCriador  id do usuario logado, que esta compartilhando o(s) documento(s)
     */
    public void compartilharAsync(CompartilhamentoVO compartilhamento, UUID idCliente, SimpMessagingTemplate simpMessagingTemplate, UUID idUsuarioCriador) {
        log.info(" INÍCIO compartilharAsync ");
        AvisoFormulario formulario = new AvisoFormulario();

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            NivelCompartilhamento nivel = nivelDe(compartilhamento);
            boolean gravarPorNivel = nivel != NivelCompartilhamento.DOCUMENTO;

            List<DocumentoModel> documentos = gravarPorNivel
                    ? java.util.List.of()
                    : new DocumentoDAO(conexao).listarDocumentos(
                            idCliente,
                            compartilhamento.getIdMesaVirtualPasta(),
                            compartilhamento.getIdsDocumento(), null,
                            compartilhamento.getIdMesaVirtualGaveta(),
                            null,
                            null);
            List<PessoaModel> pessoas = new ArrayList<>();
            if(compartilhamento.getCodigosPessoas().isEmpty()) {
                pessoas = new PessoaDAO(conexao).listarPessoasPodeTramitarPorLocaisTramitacao(idCliente, compartilhamento.getIdsLocalTramitacao());
            } else {
                pessoas = buscarPessoas(conexao, compartilhamento.getCodigosPessoas());
            }

            conexao.beginTransaction();

            try {
                if (gravarPorNivel) {
                    compartilharPorNivel(nivel, compartilhamento, pessoas, idUsuarioCriador, conexao, idCliente);
                }
                for (DocumentoModel d : documentos) {

                    for (PessoaModel p : pessoas) {
                        DocumentoCompartilhadoModel documentoCompartilhado = new DocumentoCompartilhadoDAO(conexao)
                                .buscarParaUpsert(d.getIdDocumento(), p.getIdPessoa(), idUsuarioCriador);

                        if (pessoaLogadaJaPossuiPermissao(idCliente, p, compartilhamento.isInserirCompartilhamento())) {
                            log.info("Usuário com idPessoa {} já possui acesso ao Documento {} ", p.getIdPessoa(), d.getNome());
                            continue;
                        }
                        if (documentoCompartilhado == null) {
                            documentoCompartilhado = new DocumentoCompartilhadoModel();
                            documentoCompartilhado.setIdUsuarioCriador(idUsuarioCriador);
                        }
                        documentoCompartilhado.setDocumento(d);
                        documentoCompartilhado.setPessoa(p);
                        if (compartilhamento.getIdLocalTramitacao() != null) {
                            LocalTramitacaoModel local = new LocalTramitacaoModel();
                            local.setIdLocalTramitacao(compartilhamento.getIdLocalTramitacao());
                            documentoCompartilhado.setLocalTramitacao(local);
                        }
                        documentoCompartilhado.setTipoAcesso(compartilhamento.getTipoAcesso());
                        documentoCompartilhado.setDataPrazoAcesso(compartilhamento.getDataPrazoAcesso());
                        new DocumentoCompartilhadoDAO(conexao).gravar(documentoCompartilhado);
                        log.info(" Documento {} compartilhado com idPessoa {} ", d.getNome(), p.getIdPessoa());
                    }
                }

                conexao.commitTransaction();

                AvisoVO aviso = this.montarAvisoDocumentoCompartilhado( "Documentos compartilhados com sucesso",  TipoAviso.SUCESSO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario, simpMessagingTemplate);

            } catch (Exception e) {
                log.error("Falha ao compartilhar documentos", e);
                conexao.rollbackTransaction();

                AvisoVO aviso = this.montarAvisoDocumentoCompartilhado("Ocorreu um erro ao compartilhar documentos",  TipoAviso.ERRO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario, simpMessagingTemplate);
            }
        }
        log.info(" FIM compartilharAsync ");

    }

    /**
     * Grava, para cada pessoa destinataria, um compartilhamento no nivel informado (GAVETA ou PASTA),
     * sem documento associado. Antes de gravar, confirma que a gaveta/pasta pertence ao cliente.
     *
     * @param nivel nivel derivado do compartilhamento
     * @param compartilhamento VO com os ids de gaveta/pasta/local e tipo de acesso
     * @param pessoas pessoas destinatarias resolvidas
     * @param idUsuarioCriador usuario logado que compartilha
     * @param conexao conexao da transacao corrente
     * @param idCliente cliente da sessao
     * @return quantidade de compartilhamentos de nivel gravados
     */
    int compartilharPorNivel(NivelCompartilhamento nivel, CompartilhamentoVO compartilhamento,
                             List<PessoaModel> pessoas, UUID idUsuarioCriador, Conexao conexao, UUID idCliente) {
        UUID idGaveta = nivel == NivelCompartilhamento.GAVETA ? compartilhamento.getIdMesaVirtualGaveta() : null;
        UUID idPasta = nivel == NivelCompartilhamento.PASTA ? compartilhamento.getIdMesaVirtualPasta() : null;

        exigirNivelDoCliente(idGaveta, idPasta, idCliente, conexao);

        int gravados = 0;
        for (PessoaModel p : pessoas) {
            if (pessoaLogadaJaPossuiPermissao(idCliente, p, compartilhamento.isInserirCompartilhamento())) {
                log.info("Usuário com idPessoa {} já possui acesso ao nível {} ", p.getIdPessoa(), nivel);
                continue;
            }
            DocumentoCompartilhadoModel documentoCompartilhado = new DocumentoCompartilhadoDAO(conexao)
                    .buscarNivelParaUpsert(nivel, idGaveta, idPasta, p.getIdPessoa(), idUsuarioCriador);
            if (documentoCompartilhado == null) {
                documentoCompartilhado = new DocumentoCompartilhadoModel();
                documentoCompartilhado.setIdUsuarioCriador(idUsuarioCriador);
            }
            documentoCompartilhado.setNivel(nivel);
            documentoCompartilhado.setDocumento(null);
            documentoCompartilhado.setMesaVirtualGaveta(gavetaDe(idGaveta));
            documentoCompartilhado.setMesaVirtualPasta(pastaDe(idPasta));
            documentoCompartilhado.setPessoa(p);
            if (compartilhamento.getIdLocalTramitacao() != null) {
                LocalTramitacaoModel local = new LocalTramitacaoModel();
                local.setIdLocalTramitacao(compartilhamento.getIdLocalTramitacao());
                documentoCompartilhado.setLocalTramitacao(local);
            }
            documentoCompartilhado.setTipoAcesso(compartilhamento.getTipoAcesso());
            documentoCompartilhado.setDataPrazoAcesso(compartilhamento.getDataPrazoAcesso());
            documentoCompartilhado.validarFksDoNivel();
            new DocumentoCompartilhadoDAO(conexao).gravar(documentoCompartilhado);
            gravados++;
            log.info(" Compartilhamento de nível {} (gaveta={}, pasta={}) com idPessoa {} ",
                    nivel, idGaveta, idPasta, p.getIdPessoa());
        }
        return gravados;
    }

    /**
     * Monta a referencia a gaveta a partir do id, sem consulta ao banco.
     */
    private MesaVirtualGavetaModel gavetaDe(UUID idMesaVirtualGaveta) {
        if (idMesaVirtualGaveta == null) {
            return null;
        }
        MesaVirtualGavetaModel gaveta = new MesaVirtualGavetaModel();
        gaveta.setIdMesaVirtualGaveta(idMesaVirtualGaveta);
        return gaveta;
    }

    /** Monta a referencia a pasta a partir do id. Mesmo criterio de {@link #gavetaDe}. */
    private MesaVirtualPastaModel pastaDe(UUID idMesaVirtualPasta) {
        if (idMesaVirtualPasta == null) {
            return null;
        }
        MesaVirtualPastaModel pasta = new MesaVirtualPastaModel();
        pasta.setIdMesaVirtualPasta(idMesaVirtualPasta);
        return pasta;
    }


    /**
     * Confirma que a gaveta ou pasta informada pertence ao {@code idCliente} da sessao antes de
     * gravar o compartilhamento.
     *
     * @throws TramitacaoProcessoBusinessException quando nao ha cliente ou o id nao existe na entidade
     */
    void exigirNivelDoCliente(UUID idGaveta, UUID idPasta, UUID idCliente, Conexao conexao) {
        if (idCliente == null) {
            throw new TramitacaoProcessoBusinessException(MENSAGEM_NIVEL_DE_OUTRO_CLIENTE);
        }
        MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
        if (idGaveta != null
                && mesaVirtualDAO.buscarGavetaPorIdEIdCliente(idGaveta, idCliente) == null) {
            log.warn("Compartilhamento recusado: gaveta {} nao pertence ao cliente {}", idGaveta, idCliente);
            throw new TramitacaoProcessoBusinessException(MENSAGEM_NIVEL_DE_OUTRO_CLIENTE);
        }
        if (idPasta != null
                && mesaVirtualDAO.buscarPastaPorIdEIdCliente(idPasta, idCliente) == null) {
            log.warn("Compartilhamento recusado: pasta {} nao pertence ao cliente {}", idPasta, idCliente);
            throw new TramitacaoProcessoBusinessException(MENSAGEM_NIVEL_DE_OUTRO_CLIENTE);
        }
    }


    /** Mensagem para gaveta/pasta que nao pertence ao cliente da sessao. */
    static final String MENSAGEM_NIVEL_DE_OUTRO_CLIENTE = "A gaveta ou pasta informada não pertence a esta entidade.";

    /**
     * Mensagem para o cancelamento parcial dentro de uma gaveta cujo compartilhamento inteiro ainda vigora.
     */
    static final String MENSAGEM_ACESSO_HERDADO_DA_GAVETA =
            "O acesso a esta pasta vem do compartilhamento da gaveta inteira. "
                    + "Cancele o compartilhamento da gaveta para remover o acesso.";

    /**
     * Mensagem para o cancelamento parcial de documentos de uma pasta cujo compartilhamento inteiro ainda vigora.
     */
    static final String MENSAGEM_ACESSO_HERDADO_DA_PASTA =
            "O acesso a este documento vem do compartilhamento da pasta inteira. "
                    + "Cancele o compartilhamento da pasta para remover o acesso.";

    /**
     * Mensagem para o cancelamento que nao remove nenhum compartilhamento.
     */
    static final String MENSAGEM_NADA_A_CANCELAR =
            "Nenhum compartilhamento foi removido: não há acesso correspondente à seleção.";

    /** True quando o request traz ao menos um id de documento. */
    static boolean temDocumentosSelecionados(CompartilhamentoVO compartilhamento) {
        return compartilhamento.getIdsDocumento() != null
                && !compartilhamento.getIdsDocumento().isEmpty();
    }

    /**
     * Cancelamento parcial dentro da gaveta: gaveta informada junto com uma pasta ou documentos.
     * {@code false} para cancelamento sem gaveta.
     */
    static boolean ehCancelamentoParcial(CompartilhamentoVO compartilhamento) {
        return compartilhamento.getIdMesaVirtualGaveta() != null
                && (compartilhamento.getIdMesaVirtualPasta() != null
                        || temDocumentosSelecionados(compartilhamento));
    }

    /**
     * Cancelamento parcial dentro da pasta: pasta informada junto com documentos.
     * {@code false} para cancelamento de pasta inteira, de gaveta, ou de documento solto.
     */
    static boolean ehCancelamentoParcialDePasta(CompartilhamentoVO compartilhamento) {
        return compartilhamento.getIdMesaVirtualPasta() != null
                && temDocumentosSelecionados(compartilhamento);
    }

    /**
     * True quando o cancelamento e parcial dentro da pasta e ainda existe compartilhamento de nivel
     * PASTA para ela; nesse caso o usuario deve cancelar o compartilhamento da pasta antes.
     */
    boolean cancelamentoParcialDePastaHerdada(CompartilhamentoVO compartilhamento,
                                              UUID idPessoaCompartilhado,
                                              UUID idUsuarioCompartilhador,
                                              Conexao conexao) {
        if (!ehCancelamentoParcialDePasta(compartilhamento)) {
            return false;
        }
        return !new DocumentoCompartilhadoDAO(conexao).listarCompartilhamentoDeNivelPasta(
                compartilhamento.getIdMesaVirtualPasta(),
                idPessoaCompartilhado,
                idUsuarioCompartilhador).isEmpty();
    }

    /**
     * True quando o cancelamento e parcial dentro da gaveta e ainda existe compartilhamento de nivel
     * GAVETA para ela; nesse caso o usuario deve cancelar o compartilhamento da gaveta antes.
     */
    boolean cancelamentoParcialDeGavetaHerdada(CompartilhamentoVO compartilhamento,
                                               UUID idPessoaCompartilhado,
                                               UUID idUsuarioCompartilhador,
                                               Conexao conexao) {
        if (!ehCancelamentoParcial(compartilhamento)) {
            return false;
        }
        return !new DocumentoCompartilhadoDAO(conexao).listarCompartilhamentoDeNivelGaveta(
                compartilhamento.getIdMesaVirtualGaveta(),
                idPessoaCompartilhado,
                idUsuarioCompartilhador).isEmpty();
    }

    /**
     * Cancela o compartilhamento do(s) documento(s) da Mesa Virtual.
     *
     * @param compartilhamento objeto {@link CompartilhamentoVO} que contem as informacoes necessarias para cancelar o compartilhamento do documento da Mesa Virtual
     */
    public void cancelarCompartilhamentoAsync(CompartilhamentoVO compartilhamento, UUID idCliente, SimpMessagingTemplate simpMessagingTemplate) {
        log.info(" INÍCIO cancelarCompartilhamentoAsync ");
        AvisoFormulario formulario = new AvisoFormulario();

        try (Conexao conexao = new Conexao(usuarioConexao)) {

            UUID idUsuarioCompartilhador = null;
            UUID idPessoaCompartilhado = null;

            if (compartilhamento.isCompartilhadoComigo()) {
                PessoaVO pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(usuarioConexao.getCpf(), idCliente);
                idPessoaCompartilhado = pessoa.getId();
            } else {
                idUsuarioCompartilhador = usuarioConexao.getIdUsuario();
            }

            // Acesso herdado de um compartilhamento de nivel superior ainda vigente nao se
            // cancela parcialmente.
            if (cancelamentoParcialDeGavetaHerdada(compartilhamento, idPessoaCompartilhado, idUsuarioCompartilhador, conexao)) {
                AvisoVO aviso = montarAvisoDocumentoCompartilhado(MENSAGEM_ACESSO_HERDADO_DA_GAVETA, TipoAviso.ERRO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario, simpMessagingTemplate);
                log.info(" FIM cancelarCompartilhamentoAsync - acesso herdado da gaveta, cancelamento recusado ");
                return;
            }
            if (cancelamentoParcialDePastaHerdada(compartilhamento, idPessoaCompartilhado, idUsuarioCompartilhador, conexao)) {
                AvisoVO aviso = montarAvisoDocumentoCompartilhado(MENSAGEM_ACESSO_HERDADO_DA_PASTA, TipoAviso.ERRO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario, simpMessagingTemplate);
                log.info(" FIM cancelarCompartilhamentoAsync - acesso herdado da pasta, cancelamento recusado ");
                return;
            }

            List<DocumentoCompartilhadoModel> documentosCompartilhados = new DocumentoCompartilhadoDAO(conexao)
                    .listarDocumentoCompartilhado(
                            compartilhamento.getIdMesaVirtualGaveta(),
                            compartilhamento.getIdMesaVirtualPasta(),
                            compartilhamento.getIdsDocumento(),
                            idPessoaCompartilhado,
                            idUsuarioCompartilhador
                    );

            conexao.beginTransaction();
            try {
                int cancelados = this.cancelarCompartilhamentos(documentosCompartilhados, conexao);
                conexao.commitTransaction();

                // Nenhum compartilhamento removido: avisa com erro em vez de sucesso.
                AvisoVO aviso = cancelados > 0
                        ? this.montarAvisoDocumentoCompartilhado("Documentos descompartilhados com sucesso", TipoAviso.SUCESSO)
                        : this.montarAvisoDocumentoCompartilhado(MENSAGEM_NADA_A_CANCELAR, TipoAviso.ERRO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario, simpMessagingTemplate);
            } catch (Exception e) {
                log.error("Falha ao cancelar compartilhamentos", e);
                conexao.rollbackTransaction();

                AvisoVO aviso = this.montarAvisoDocumentoCompartilhado("Erro ao descompartilhar documentos",  TipoAviso.ERRO);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioConexao).enviarAviso(usuarioConexao.getIdUsuario(), formulario, simpMessagingTemplate);
            }
        }
        log.info(" FIM cancelarCompartilhamentoAsync ");
    }

    /**
     * Apaga os {@code documentos compartilhados}
     *
     * @param documentosCompartilhados
     *         {@code documentos compartilhados} que serao apagados
     * @param conexao
     *         conexao corrente (com a transacao ja aberta) para executar a exclusao antes do
     *         commit/rollback do chamador
     * @return a quantidade de compartilhamentos excluidos
     */
    int cancelarCompartilhamentos(List<DocumentoCompartilhadoModel> documentosCompartilhados, Conexao conexao) {
        int cancelados = 0;
        for (DocumentoCompartilhadoModel dc : documentosCompartilhados) {
            log.info(" Cancelando compartilhamento {} (documento={}, pessoa={}) ...",
                    dc.getIdDocumentoCompartilhado(), descreverDocumento(dc), descreverPessoa(dc));
            new DocumentoCompartilhadoDAO(conexao).excluir(dc);
            cancelados++;
            log.info(" Cancelamento concluído");
        }
        return cancelados;
    }

    private AvisoVO montarAvisoDocumentoCompartilhado(String conteudo, TipoAviso tipoAviso) {
        AvisoVO avisoVo = new AvisoVO();
        avisoVo.setTitulo("Documento compartilhado");
        avisoVo.setConteudo(conteudo);
        avisoVo.setTipoAviso(tipoAviso);
        avisoVo.setVisualizacaoExtra(true);
        return avisoVo;
    }

    /**
     * Executa diariamente, as 00:00 horas, e exclui os compartilhamentos cujo prazo de acesso {@code dataPrazoAcesso} e anterior ao dia anterior.
     */
    @Scheduled(cron = "0 0 0 * * *") //segundos minutos horas dias-de-mes mes dias-da-semana
    public void cancelarCompartilhamentoPorDataPrazoAcesso() {
        log.info(" INICIO rotina cancelarCompartilhamentoPorDataPrazoAcesso ");
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            Date dataDiaAnterior = TreatDate.adicionaDiasToDate(new Date(), -1);
            List<DocumentoCompartilhadoModel> documentosCompartilhados = new DocumentoCompartilhadoDAO(conexao)
                    .listarDocumentoCompartilhadoPorDataPrazoAcessoMenorQue(dataDiaAnterior);
            int excluidos = this.expirarCompartilhamentos(documentosCompartilhados, conexao);
            log.info(" {} de {} compartilhamentos expirados ", excluidos, documentosCompartilhados.size());
        } catch (Exception e) {
            // Falha da rotina e apenas registrada em log.
            log.error("Falha ao executar a rotina de expiracao de compartilhamentos", e);
        }
        log.info(" FIM cancelarCompartilhamentoPorDataPrazoAcesso ");
    }

    /**
     * Apaga cada {@code compartilhamento expirado} em uma transacao propria: falha numa linha so
     * desfaz aquela exclusao e os demais compartilhamentos seguem.
     *
     * @param documentosCompartilhados
     *         {@code compartilhamentos expirados} que serao apagados
     * @param conexao
     *         conexao da rotina
     * @return a quantidade de compartilhamentos expirados
     */
    int expirarCompartilhamentos(List<DocumentoCompartilhadoModel> documentosCompartilhados, Conexao conexao) {
        int excluidos = 0;
        for (DocumentoCompartilhadoModel dc : documentosCompartilhados) {
            try {
                conexao.beginTransaction();
                conexao.excluir(dc);
                conexao.commitTransaction();
                excluidos++;
                log.info(" Compartilhamento {} expirado (documento={}, pessoa={}) ",
                        dc.getIdDocumentoCompartilhado(), descreverDocumento(dc), descreverPessoa(dc));
            } catch (Exception e) {
                conexao.rollbackTransaction();
                log.error("Falha ao expirar o compartilhamento {} — os demais seguem",
                        dc.getIdDocumentoCompartilhado(), e);
            }
        }
        return excluidos;
    }

    /** Descritor tolerante a vinculo ausente, para os logs. */
    private String descreverDocumento(DocumentoCompartilhadoModel dc) {
        return dc.getDocumento() != null ? dc.getDocumento().getNome() : "[sem documento]";
    }

    /** Descritor tolerante a vinculo ausente, para os logs. */
    private String descreverPessoa(DocumentoCompartilhadoModel dc) {
        return dc.getPessoa() != null ? String.valueOf(dc.getPessoa().getIdPessoa()) : "[sem pessoa]";
    }

    public void buscarBase64AnexosAsync(CompactarAnexoVO compactarAnexo, SimpMessagingTemplate simpMessagingTemplate, UUID idCliente) {
        log.info(" INÍCIO buscarBase64AnexosAsync ");
        AvisoFormulario formulario = new AvisoFormulario();
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO );
        UsuarioLogado usuarioLogado;

        if(idCliente == null) {
            usuarioLogado = usuarioConexao;
        } else {
            usuarioLogado = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioLogado)) {

            try {

                Thread.sleep(5 * 1000);
                ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);

                compactarAnexo.getIdsAnexo().stream().forEach(id -> {
                    ProcessoAnexoModel anexo = processoDAO.buscarProcessoAnexoPorIdProcessoAnexo(id);
                    compactarAnexo.getAnexosCompactados().add(
                            new AnexoVO(
                                    anexo,
                                    null,
                                    parametro.getDiretorioArquivo(),
                                    anexo.getProcessoOcorrencia().getCodigo(),
                                    null
                            ));
                });

                if (compactarAnexo.getIdsAssinatura() != null) {
                    compactarAnexo.getIdsAssinatura().stream().forEach(id -> {
                        ProcessoAnexoAssinaturaModel assinatura = processoDAO.buscarProcessoAnexoPorIdProcessoAnexoAssinatura(id);
                        compactarAnexo.getAnexosCompactados()
                                .add(
                                        new AnexoVO(
                                                assinatura.getAnexo(),
                                                assinatura,
                                                parametro.getDiretorioArquivo(),
                                                assinatura.getAnexo().getProcessoOcorrencia().getCodigo(),
                                                null
                                        ));
                    });
                }
                AvisoVO aviso = this.montarAvisoAnexos("Arquivos compactados", TipoAviso.SUCESSO, compactarAnexo);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioLogado).enviarAviso(usuarioLogado.getIdUsuario(), formulario, simpMessagingTemplate);
            } catch(Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                AvisoVO aviso = this.montarAvisoAnexos("Ocorreu um erro ao compactar os arquivos", TipoAviso.ERRO, null);
                formulario.setAviso(aviso);
                new AvisoControlador(usuarioLogado).enviarAviso(usuarioLogado.getIdUsuario(), formulario, simpMessagingTemplate);
            }
        }
    }

    private AvisoVO montarAvisoAnexos(String conteudo, TipoAviso tipoAviso, CompactarAnexoVO compactarAnexo) {
        log.info(" INÍCIO montarAvisoAnexos ");
        AvisoVO avisoVo = new AvisoVO();
        avisoVo.setTitulo("Baixar anexos");
        avisoVo.setConteudo(conteudo);
        avisoVo.setTipoAviso(tipoAviso);
        avisoVo.setVisualizacaoExtra(true);
        avisoVo.setCompactarAnexo(compactarAnexo);

        return avisoVo;
    }

    private List<PessoaModel> buscarPessoas(Conexao conexao, List<Integer> codigosPessoas) {
        TpSgdbType tipoBanco = new ConfiguracaoFactory().lerConfigProperties().getTpSgdb();
        return tipoBanco.equals(TpSgdbType.ORACLE)
                ? new PessoaDAO(conexao)
                .buscarPessoasPorCodPessoaOracle(
                        codigosPessoas
                )
                : new PessoaDAO(conexao)
                .buscarPessoasPorCodPessoa(
                        codigosPessoas
                );
    }

    private boolean pessoaLogadaJaPossuiPermissao(UUID idCliente, PessoaModel p, boolean inserirCompartilhamento) {
        PessoaVO pessoaLogada = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(usuarioConexao.getCpf(), idCliente);
        return pessoaLogada != null && pessoaLogada.getId().equals(p.getIdPessoa()) && !inserirCompartilhamento;
    }
}
