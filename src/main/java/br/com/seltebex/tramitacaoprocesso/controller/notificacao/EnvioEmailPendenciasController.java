/*
 * Sends a daily pending-items email to each opted-in user of every client whose email
 * configuration lists the current weekday. The scheduled method loads every client's weekday list
 * and keeps the entries that match today. For each kept client it loads the mail settings and the
 * users flagged for these emails. Per user it fetches the notification counts and, if any total is
 * positive, gathers per-location counts, the person's name and address, the client's name and a
 * link resolved with a freshly created token. It then fills an HTML template by tag replacement
 * and sends it, with each user's work wrapped in its own catch.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuarioHardcode;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.InstanciaSistemaVO;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.SistemaVO;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailServico;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.log.UsuarioClienteVO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class EnvioEmailPendenciasController {
    private static final Logger log =
            LoggerFactory.getLogger(EnvioEmailPendenciasController.class);
    NotificacaoController notificacaoController;

    /**
     * Spring reads the six-field cron as second, minute, hour, day, month and weekday, so the run
     * fires at 06:00:00; with no zone attribute given, the server's default time zone applies.
     */
    @Scheduled(cron = "0 0 6 * * *") // executa todos os dias as 6h
    public void enviarEmailMinhasPendencias() {
        log.info(" INICIO rotina enviarEmailMinhasPendencias horario inicio:"+ LocalDate.now());
        // The weekday is taken once before any work, so a run that goes past midnight still
        // matches configurations against the day on which it started.
        DayOfWeek hoje = LocalDate.now().getDayOfWeek();
        // One connection, opened as the integration user, serves every client's queries and is
        // closed when the run ends. Any exception outside the per-user block below ends the run
        // for all remaining clients and users.
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            NotificacaoController notificacaoController = new NotificacaoController(null);
            // Each entry carries only a client id and its weekday list; the client's full mail
            // configuration is loaded separately below, only for clients that pass today's filter.
            // An entry with a null weekday list would throw inside the filter and stop the whole
            // run.
            List<IdClienteWithDays> configuracaoEmailModels =
                    new ConfiguracaoEmailDAO(conexao).buscarTodasConfiguracoesEmail();
            // A client is processed only when today's DayOfWeek is in its list; for example, a
            // list of MONDAY and THURSDAY sends on those two days and skips the other five.
            configuracaoEmailModels.stream()
                    .filter(c -> c.getListaDias().stream().anyMatch(d -> d.equals(hoje)))
                    .forEach(
                            idClienteWithDays -> {
                                // This second DAO uses the same shared connection to load the
                                // client's full mail settings, which then configure the single
                                // sender used for every user of this client.
                                ConfiguracaoEmailModel configEmail =
                                        new ConfiguracaoEmailDAO(conexao)
                                                .buscarPorIdCliente(
                                                        idClienteWithDays.getIdCliente());
                                EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
                                // Only users whose pending-emails flag is active come back; a null
                                // or empty result skips the client without sending anything.
                                List<UsuarioClienteVO> usuarioVos =
                                        buscarUsuarios(idClienteWithDays.getIdCliente());
                                if (usuarioVos != null && !usuarioVos.isEmpty()) {
                                    for (UsuarioClienteVO usuarioVo : usuarioVos) {
                                        try {
                                        // The counts and location lists below are requested with a
                                        // UsuarioLogado built from this user's id and CPF, not
                                        // from the integration user that opened the connection.
                                        UsuarioLogado usuarioLogado =
                                                new UsuarioHardcode(
                                                        usuarioVo.getIdUsuario(),
                                                        usuarioVo.getCpf());
                                        RetornoNotificacaoProcessoVO notificacaoQuantidade =
                                                notificacaoController.carregarNotificacaoProcesso(
                                                        null,
                                                        idClienteWithDays.getIdCliente(),
                                                        usuarioLogado);
                                        // The email goes out only if at least one of the three
                                        // totals is positive. For example, totals of 0, 0 and 2
                                        // still send, while three zeros skip the user without any
                                        // log entry. The body itself shows finer counts, not these
                                        // totals.
                                        if (notificacaoQuantidade.getTotalMeusProcessos() > 0L
                                                || notificacaoQuantidade.getTotalProcessos() > 0L
                                                || notificacaoQuantidade.getTotalDocumentos() > 0L) {
                                            // These per-location counts become the
                                            // linked-locations block that
                                            // formataProcessoTodosLocais renders into the body.
                                            List<LocalTramitacaoProcessoQuantidadeVO>
                                                    localTramitacaoProcessoQuantidadeVO =
                                                            notificacaoController
                                                                    .listaQuantidadeProcessosPorLocal(
                                                                            idClienteWithDays
                                                                                    .getIdCliente(),
                                                                            usuarioLogado);
                                            // The greeting name and the recipient address come
                                            // from the person found by this user's CPF within the
                                            // client. A null result throws here and is caught by
                                            // the per-user handler, which skips only this user.
                                            PessoaVO pessoa =
                                                    new PessoaControlador(null)
                                                            .buscarPessoaPorCpf(
                                                                    usuarioLogado.getCpf(),
                                                                    idClienteWithDays
                                                                            .getIdCliente());
                                            // Argument order is counts, person name, client name,
                                            // link, locations. The client name and link are both
                                            // Strings next to each other, so swapping them would
                                            // compile silently. The link needs a token created for
                                            // this user, because the systems lookup in
                                            // obterLinkMinhasPendencias runs without a login.
                                            FormularioEmailPendencias formularioEmailPendencias =
                                                    new FormularioEmailPendencias(
                                                            notificacaoQuantidade,
                                                            pessoa.getNome(),
                                                            buscaCliente(
                                                                    idClienteWithDays
                                                                            .getIdCliente()),
                                                            obterLinkMinhasPendencias(
                                                                    idClienteWithDays
                                                                            .getIdCliente(),
                                                                    usuarioVo.getIdUsuario(),
                                                                    TokenServico.criarToken(
                                                                            usuarioVo
                                                                                    .getIdUsuario(),
                                                                            usuarioVo.getCpf())),
                                                            localTramitacaoProcessoQuantidadeVO);
                                            // A fresh copy of the template is filled for every
                                            // user, so no user's values carry over into the next
                                            // email.
                                            String corpoEmail =
                                                    formataCorpoEmail(
                                                            this.corpoEmail(),
                                                            formularioEmailPendencias);
                                            // A sending failure has its own catch: it prints a
                                            // stack trace, never reaches the per-user error log,
                                            // and the loop moves on to the next user.
                                            try {
                                                emailServico.enviarEmail(
                                                        pessoa.getEmail(),
                                                        "Minhas pendências eProcessos",
                                                        corpoEmail,
                                                        null);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        } catch (Exception ex) {
                                            // Any other failure while preparing this user's email
                                            // is logged with its cause, and the loop continues
                                            // with the next user of the same client.
                                            log.error("Erro ao processar pendencias do usuario", ex);
                                        }
                                    }
                                }
                            });
            System.out.println("E-mail enviado com sucesso!");
        } catch (Exception e) {
            // Reached when a step outside the per-user blocks fails, such as loading
            // configurations, mail settings or the user list. Only the exception message goes to
            // standard error, without the stack trace.
            System.err.println("Erro ao enviar e-mail: " + e.getMessage());
        }
        // Both the start and end log lines record LocalDate.now(), which holds a date and no time
        // of day.
        log.info(" FIM enviarEmailMinhasPendencias horario fim:"+ LocalDate.now());
    }

    /**
     * Fills the template through a fixed chain of replaceAll calls, each taking a tag as a regular
     * expression. The free-text values (name, location block, link, client name) pass through
     * Matcher.quoteReplacement, so a $ or backslash in them is inserted literally; a null name,
     * link or client name becomes an empty string. A count is written as its decimal value when
     * positive and as "0" otherwise, so -1 and 0 both print 0. A null count throws
     * NullPointerException on longValue, which the caller's per-user catch handles.
     */
    private String formataCorpoEmail(
            String corpoEmail, FormularioEmailPendencias formularioEmailPendencias) {
        String processoTL =
                formataProcessoTodosLocais(
                        formularioEmailPendencias.getLocalTramitacaoProcessoQuantidadeVO());
        return corpoEmail
                .replaceAll(
                        TagsEmailMinhasPendencias.NOME.getTag(),
                        formularioEmailPendencias.getNome() != null
                                ? Matcher.quoteReplacement(formularioEmailPendencias.getNome())
                                : "")
                .replaceAll(
                        TagsEmailMinhasPendencias.NPROCESSOPENDENTE.getTag(),
                        formularioEmailPendencias
                                                .getNotificacaoProcessoVO()
                                                .getMeusProcessosEmDia()
                                                .longValue()
                                        > 0L
                                ? formularioEmailPendencias
                                        .getNotificacaoProcessoVO()
                                        .getMeusProcessosEmDia()
                                        .toString()
                                : "0")
                .replaceAll(
                        TagsEmailMinhasPendencias.NPROCESSOPENDENTEATRASADO.getTag(),
                        formularioEmailPendencias
                                                .getNotificacaoProcessoVO()
                                                .getMeusProcessosAtrasados()
                                                .longValue()
                                        > 0L
                                ? formularioEmailPendencias
                                        .getNotificacaoProcessoVO()
                                        .getMeusProcessosAtrasados()
                                        .toString()
                                : "0")
                .replaceAll(
                        TagsEmailMinhasPendencias.PROCESSOLOCAL.getTag(),
                        Matcher.quoteReplacement(processoTL))
                .replaceAll(
                        TagsEmailMinhasPendencias.NDOCUMENTOSAGUARDANDOASSINATURA.getTag(),
                        formularioEmailPendencias
                                                .getNotificacaoProcessoVO()
                                                .getMeuDocumentosPendentes()
                                                .longValue()
                                        > 0L
                                ? formularioEmailPendencias
                                        .getNotificacaoProcessoVO()
                                        .getMeuDocumentosPendentes()
                                        .toString()
                                : "0")
                .replaceAll(
                        TagsEmailMinhasPendencias.NDOCUMENTOSCRIADOSAGUARDANDOASSINATURA.getTag(),
                        formularioEmailPendencias
                                                .getNotificacaoProcessoVO()
                                                .getDocumentosCriadosPendentes()
                                                .longValue()
                                        > 0L
                                ? formularioEmailPendencias
                                        .getNotificacaoProcessoVO()
                                        .getDocumentosCriadosPendentes()
                                        .toString()
                                : "0")
                .replaceAll(
                        TagsEmailMinhasPendencias.LINKACESSO.getTag(),
                        formularioEmailPendencias.getLink() != null
                                ? Matcher.quoteReplacement(formularioEmailPendencias.getLink())
                                : "")
                .replaceAll(
                        TagsEmailMinhasPendencias.NOMECLIENTE.getTag(),
                        formularioEmailPendencias.getNomeCliente() != null
                                ? Matcher.quoteReplacement(formularioEmailPendencias.getNomeCliente())
                                : "");
    }

    /**
     * Builds the HTML for the linked-locations section: for each location, a bold name paragraph
     * followed by two arrow lines, pending in time and late. For example, a location A with 3 in
     * time and 0 late yields the name line, "3 processo(s) pendente(s)" and "0 processo(s) em
     * atraso". Counts of zero or less print as 0, and a null count throws on unboxing.
     */
    private String formataProcessoTodosLocais(
            List<LocalTramitacaoProcessoQuantidadeVO> localTramitacaoProcessoQuantidadeVOs) {
        // ConsultaComParametros serves here only as a text accumulator through concatenar; with an
        // empty list nothing is appended, and a null list throws at the loop.
        ConsultaComParametros processoTL = new ConsultaComParametros();
        for (LocalTramitacaoProcessoQuantidadeVO local : localTramitacaoProcessoQuantidadeVOs) {
            NotificacaoProcessoVO notificacao = local.getNotificacaoProcessoVO();
            Long processosEmDia = notificacao.getProcessoEmDia();
            Long processosAtrasados = notificacao.getProcessoAtrasado();
            processoTL.concatenar("<p><b>" + local.getNome() + "</b></p>\n");
            if (processosEmDia > 0L) {
                processoTL.concatenar(
                        "<p>&rarr; "
                                + processosEmDia
                                + " processo(s) pendente(s) (aguardando encaminhamento)</p>\n");
            } else {
                processoTL.concatenar(
                        "<p>&rarr; 0 processo(s) pendente(s) (aguardando encaminhamento)</p>\n");
            }
            if (processosAtrasados > 0L) {
                processoTL.concatenar(
                        "<p>&rarr; "
                                + processosAtrasados
                                + " processo(s) em atraso (aguardando encaminhamento)</p>\n");
            } else {
                processoTL.concatenar(
                        "<p>&rarr; 0 processo(s) em atraso (aguardando encaminhamento)</p>\n");
            }
        }
        // Locations appear in the order of the list received, each block ending with a newline
        // after its last paragraph.
        return processoTL.getConsulta().toString();
    }

    /**
     * Users are selected by the descriptor text of the ENVIAREMAILPENDENCIAS flag, so changing
     * that text changes which users match.
     */
    private List<UsuarioClienteVO> buscarUsuarios(UUID idCliente) {
        return new ContaControlador().buscarUsuariosPorFlagAtiva(
                idCliente.toString(), FlagDescricao.ENVIAREMAILPENDENCIAS.getDescricao());
    }

    /**
     * HTML template whose placeholders are filled by formataCorpoEmail. A placeholder added here
     * without a matching replacement there reaches the recipient unchanged.
     */
    private String corpoEmail() {
        return "<p>Bom dia #NOME#.</p>\n"
                + "<p>Você possui pendências no sistema eProcessos: </p>\n"
                + "<p><br></p>\n"
                + "<p><b><u>Seus processos pendentes:</u></b></p>\n"
                + "<p>&rarr; #NPROCESSOPENDENTE# processo(s) (aguardando encaminhamento)</p>\n"
                + "<p>&rarr; #NPROCESSOPENDENTEATRASADO# processo(s) em atraso (aguardando"
                + " encaminhamento)</p>\n"
                + "<p><b><u>Pendências de locais que você está vinculado:</u></b></p>\n"
                + "#PROCESSOLOCAL#"
                + "<p><b><u>Pendências documentos mesa virtual:</u></b></p>\n"
                + "<p>&rarr; #NDOCUMENTOSAGUARDANDOASSINATURA# documento(s) aguardando"
                + " assinatura</p>\n"
                + "<p>&rarr; #NDOCUMENTOSCRIADOSAGUARDANDOASSINATURA# documento(s) criado(s) por"
                + " mim (aguardando assinatura)</p>\n"
                + "<p><br></p>\n"
                + "<p>Esta mensagem não é spam. É uma mensagem\n"
                + "informativa.</p>\n"
                + "<p><br></p>\n"
                + "<p><a style=\"    \n"
                + "    color: #fff;\n"
                + "    background-color: #28a745;\n"
                + "    border-color: #28a745;\n"
                + "    display: inline-block;\n"
                + "    font-weight: 400;\n"
                + "    text-align: center;\n"
                + "    vertical-align: middle;\n"
                + "    border: 1px solid transparent;\n"
                + "    padding: 0.375rem 0.75rem;\n"
                + "    font-size: 1rem;\n"
                + "    line-height: 1.5;\n"
                + "    border-radius: 0.25rem;\n"
                + "    text-decoration: none; \n"
                + "    cursor: pointer;     \n"
                + "    transition: background-color 0.3s ease; \n"
                + "    transition: color 0.15s ease-in-out, background-color 0.15s"
                + " ease-in-out, border-color 0.15s ease-in-out, box-shadow 0.15s"
                + " ease-in-out;\" name=\"button\" href=\"#LINKACESSO#\">Para mais detalhes"
                + " clique aqui</a></p>\n"
                + "<p>Atenciosamente,</p>\n"
                + "<p>#NOMECLIENTE# </p>";
    }

    /**
     * Resolves the client's link by asking for the systems visible to the token and keeping those
     * whose id equals the process-tracking system id. It then takes the URL of the first instance
     * belonging to the client. The suffix is appended with no separator, so a URL ending in /app/
     * gives /app/minhas-pendencias.
     */
    private String obterLinkMinhasPendencias(UUID idCliente, String idUsuario, String token) {
        List<SistemaVO> sistemas = new ContaControlador().obterSistemasSemLogin(token);
        UUID idSistemaEProcessos = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();
        sistemas =
                sistemas.stream()
                        .filter(s -> s.getIdSistema().equals(idSistemaEProcessos))
                        .collect(Collectors.toList());
        // Starts empty, so when no system or instance matches, the returned link is only the bare
        // suffix.
        String urlEProcessosCliente = "";
        for (SistemaVO s : sistemas) {

            // Within a system the first instance for this client wins, and the outer loop stops at
            // the first system that has one.
            InstanciaSistemaVO instancia =
                    s.getInstancias().stream()
                            .filter(i -> i.getIdCliente().equals(idCliente))
                            .findFirst()
                            .orElse(null);

            if (instancia != null) {
                urlEProcessosCliente = instancia.getUrl();
                break;
            }
        }

        return urlEProcessosCliente.concat("minhas-pendencias");
    }

    /**
     * Parses the JSON text from buscaClientePorId and returns its nome only when its idCliente
     * field equals the requested id; otherwise it returns an empty string. A missing idCliente or
     * nome field makes get return null and throws, and non-object JSON fails in getAsJsonObject.
     * Either exception lands in the caller's per-user catch.
     */
    private String buscaCliente(UUID idCliente) {
        String urls = new ContaControlador().buscaClientePorId(idCliente);
        JsonObject obj = new JsonParser().parse(urls).getAsJsonObject();
        if (obj.get("idCliente").getAsString().equals(idCliente.toString())) {
            return obj.get("nome").getAsString();
        } else {
            return "";
        }
    }

}
