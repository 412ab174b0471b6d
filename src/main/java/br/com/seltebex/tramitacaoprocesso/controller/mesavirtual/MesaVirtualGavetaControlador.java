/*
 * Builds virtual-desk drawer listings, each drawer with its folders and per-folder record counts.
 * It covers paged document drawers belonging to the current user, paged document drawers of
 * processing locations, and unpaged combo lists filtered by record type. Each public method opens
 * a Conexao from the session, reads the user's permissions and passes both to a processar method.
 * That method narrows the locations for non-administrators, queries MesaVirtualDAO and hands the
 * drawers to adicionarGavetasNoFormulario or its paged twin, which attach folders and sum counts.
 * The shared sessaoJwt supplies the user id, CPF and per-table client ids throughout.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoRegistro;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MesaVirtualGavetaControlador {

    /**
     * Session context used for every Conexao, every client-id lookup in ComumControlador and every
     * ProcessoControlador built here.
     */
    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Paged listing of the drawers owned by the session user. If permission lookup or querying
     * throws, the stack trace is printed and a fresh empty form carrying a single error message is
     * returned instead of any partial result.
     */
    public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasDocumentosParticularesPaginado(final HttpServletRequest request, final ParamsPaginacaoVO paramsPaginacao) {

        var formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();
        var esMensagens = new EsMensagens();

        // try-with-resources closes the connection after processing returns, so all folder and
        // count queries run while it is still open.
        try (var conexao = new Conexao(this.sessaoJwt)) {
            var permissoes = this.recuperarPermissoesUsuario(conexao, request);
            formularioListagem = this.processarGavetasDocumentoParticularesPaginados(conexao, permissoes, paramsPaginacao);
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro ao listar gavetas Particulares.");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    public MesaVirtualGavetaFormularioListagem listarGavetasCombo(final TipoRegistro tipoRegistro, List<UUID> idsLocalTramitacao, final HttpServletRequest request) {

        var formularioListagem = new MesaVirtualGavetaFormularioListagem();
        var esMensagens = new EsMensagens();

        // Same error pattern as the paged listing: the returned form is replaced only when
        // processarGavetas completes, so a failure yields an empty retorno plus the error message.
        try (var conexao = new Conexao(this.sessaoJwt)) {
            var permissoes = this.recuperarPermissoesUsuario(conexao, request);
            formularioListagem = this.processarGavetas(tipoRegistro, idsLocalTramitacao, conexao, permissoes, request);
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro ao listar gavetas.");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    /**
     * paramsPaginacao is accepted but not passed on; this variant returns every particular drawer
     * of the user without paging.
     */
    public MesaVirtualGavetaFormularioListagem listarGavetasDocumentosParticularesCombo(final HttpServletRequest request, final ParamsPaginacaoVO paramsPaginacao) {

        var formularioListagem = new MesaVirtualGavetaFormularioListagem();
        var esMensagens = new EsMensagens();

        try (var conexao = new Conexao(this.sessaoJwt)) {
            var permissoes = this.recuperarPermissoesUsuario(conexao, request);
            formularioListagem = this.processarGavetasDocumentoParticulares(conexao, permissoes, request);
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro ao listar gavetas Particulares.");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    /**
     * Paged document drawers for the given locations, with the list narrowed to locations where a
     * non-administrator is responsible or substitute.
     */
    public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasDocumentosDoLocalPaginado(
            List<UUID> idsLocalTramitacao,
            HttpServletRequest request,
            final ParamsPaginacaoVO paramsPaginacao) {
        var formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();
        var esMensagens = new EsMensagens();

        try (var conexao = new Conexao(this.sessaoJwt)) {
            var permissoes = this.recuperarPermissoesUsuario(conexao, request);
            formularioListagem = this.processarGavetasDocumentoDoLocalPaginado(conexao, idsLocalTramitacao, permissoes, paramsPaginacao);
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro ao listar gavetas dos Locais.");
            formularioListagem.setEsMensagens(esMensagens);
        }
        return formularioListagem;
    }

    private MesaVirtualGavetaListagemPaginadaFormulario processarGavetasDocumentoDoLocalPaginado(
            final Conexao conexao,
            List<UUID> idsLocalTramitacao,
            final MesaVirtualPermissoesVO permissoes,
            final ParamsPaginacaoVO paramsPaginacao) {

        // The permission flag is copied onto the form before querying, so it is present even when
        // the result is empty.
        var formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();
        formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(permissoes.permiteAcessoSuplenteOuEhUsuarioAdministrador());
        var idClienteMesaVirtual = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        // Replaces the requested ids with the permitted subset. For example, a non-administrator
        // asking for [A, C] who only holds A gets [A], while asking for [C] alone gives an empty
        // list.
        idsLocalTramitacao = this.listarLocaisTramitacaoResponsavelOuSuplente(idsLocalTramitacao, conexao, permissoes.ehAdministrador(),
                permissoes.somenteResponsavel());
        // A non-administrator left with no permitted location gets an empty page with total 0 and
        // no DAO query; administrators always query, even with a null or empty list.
        var mesaVirtualGavetaList = this.usuarioTemPermissaoEmPeloMenosUmLocal(idsLocalTramitacao, permissoes.ehAdministrador())
                ? new MesaVirtualDAO(conexao).listarGavetaDocumentoPorIdClienteEIdLocalPaginado(
                        idClienteMesaVirtual,
                        idsLocalTramitacao,
                        paramsPaginacao.getNumeroPaginaAtual(),
                        paramsPaginacao.getTake(),
                        paramsPaginacao.getSort(),
                        paramsPaginacao.getFilter())
                : new Pagina<MesaVirtualGavetaModel>(new ArrayList<MesaVirtualGavetaModel>(), 0);

        return this.adicionarGavetasNoFormularioPaginado(formularioListagem, mesaVirtualGavetaList, conexao, paramsPaginacao.getFilter());
    }

    private MesaVirtualGavetaListagemPaginadaFormulario processarGavetasDocumentoParticularesPaginados(
            final Conexao conexao, final MesaVirtualPermissoesVO permissoes,
            final ParamsPaginacaoVO paramsPaginacao) {

        var formularioListagem = new MesaVirtualGavetaListagemPaginadaFormulario();
        formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(permissoes.permiteAcessoSuplenteOuEhUsuarioAdministrador());
        var idClienteMesaVirtual = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        // The whole paging object goes to the DAO here, whereas the location variant unpacks page
        // number, take, sort and filter.
        final var mesaVirtualGavetaList = new MesaVirtualDAO(conexao).listarGavetaDocumentoParticularPorIdClienteEIdUsuarioPaginado(
                idClienteMesaVirtual,
                this.sessaoJwt.getIdUsuario(),
                paramsPaginacao);
        return this.adicionarGavetasNoFormularioPaginado(formularioListagem, mesaVirtualGavetaList, conexao, paramsPaginacao.getFilter());
    }

    private MesaVirtualGavetaFormularioListagem processarGavetas(
            final TipoRegistro tipoRegistro, List<UUID> idsLocalTramitacao, final Conexao conexao,
            final MesaVirtualPermissoesVO permissoes, final HttpServletRequest request) {

        var formularioListagem = new MesaVirtualGavetaFormularioListagem();
        formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(permissoes.permiteAcessoSuplenteOuEhUsuarioAdministrador());
        var idClienteMesaVirtual = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);

        UUID idUsuario = null;
        if (TipoRegistro.PROCESSO.equals(tipoRegistro)) {
            idUsuario = this.sessaoJwt.getIdUsuario();
            // recuperarGavetaTodos opens its own second connection while this method's connection
            // is still open.
            formularioListagem.getRetorno().add(this.recuperarGavetaTodos(request));
        }

        idsLocalTramitacao = this.listarLocaisTramitacaoResponsavelOuSuplente(idsLocalTramitacao, conexao, permissoes.ehAdministrador(),
                permissoes.somenteResponsavel());

        // The same permission gate as the paged location listing, but an empty ArrayList stands in
        // for the empty page.
        var mesaVirtualGavetaList = this.usuarioTemPermissaoEmPeloMenosUmLocal(idsLocalTramitacao, permissoes.ehAdministrador())
                ? new MesaVirtualDAO(conexao).listarGavetaPorIdClienteETiposRegistroEIdLocalEIdUsuario(idClienteMesaVirtual, tipoRegistro,
                        idsLocalTramitacao, idUsuario)
                : new ArrayList<MesaVirtualGavetaModel>();
        return this.adicionarGavetasNoFormulario(formularioListagem, mesaVirtualGavetaList, conexao, request);
    }

    private MesaVirtualGavetaFormularioListagem processarGavetasDocumentoParticulares(
            final Conexao conexao, final MesaVirtualPermissoesVO permissoes,
            final HttpServletRequest request) {

        var formularioListagem = new MesaVirtualGavetaFormularioListagem();
        formularioListagem.setPermiteAcessoSuplenteOuUsuarioAdministrador(permissoes.permiteAcessoSuplenteOuEhUsuarioAdministrador());
        var idClienteMesaVirtual = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
        // Only the session user id and client id restrict this query; no location narrowing or
        // permission check is applied to the drawer list.
        final var mesaVirtualGavetaList = new MesaVirtualDAO(conexao).listarGavetaDocumentoParticularPorIdClienteEIdUsuario(idClienteMesaVirtual,
                this.sessaoJwt.getIdUsuario());
        return this.adicionarGavetasNoFormulario(formularioListagem, mesaVirtualGavetaList, conexao, request);
    }

    /**
     * Turns each drawer into a form with one child per folder. The drawer quantity is the sum of
     * its folders' counts, for example folders holding 3 and 5 records give 8, and a drawer
     * without folders gives 0. The method runs one folder query per drawer plus one count query
     * per folder.
     */
    private MesaVirtualGavetaFormularioListagem adicionarGavetasNoFormulario(
            final MesaVirtualGavetaFormularioListagem formularioListagem,
            final List<MesaVirtualGavetaModel> mesaVirtualGavetaList, final Conexao conexao, final HttpServletRequest request) {
        mesaVirtualGavetaList.stream().forEach(g -> {
            var mesaVirtualGavetaFormulario = new MesaVirtualGavetaFormulario();
            var mesaVirtualGavetaVO = new MesaVirtualGavetaVO(g);
            // The null second argument asks for the drawer's folders with no extra criterion,
            // unlike the paged path, which passes the filter.
            var mesaVirtualPastaList = new MesaVirtualDAO(conexao).listarPastaPorIdGaveta(g.getIdMesaVirtualGaveta(), null);
            mesaVirtualPastaList.stream().forEach(p -> {
                var mesaVirtualPastaFormulario = new MesaVirtualPastaFormulario();
                var mesaVirtualPastaVO = new MesaVirtualPastaVO(p);
                Integer qtdoRegistros = 0;
                // The count source is chosen by the drawer's type: documents through DocumentoDAO
                // for DOCUMENTO, and processes through ProcessoControlador, using the request, for
                // every other type.
                if (TipoRegistro.DOCUMENTO.equals(g.getTipoRegistro())) {
                    qtdoRegistros = new DocumentoDAO(conexao).quantidadeDocumentosPorPasta(p.getIdMesaVirtualPasta());
                } else {
                    qtdoRegistros = new ProcessoControlador(this.sessaoJwt).buscarQuantidadeProcessosPorPasta(p.getIdMesaVirtualPasta(), request);
                }
                mesaVirtualPastaVO.setQuantidade(qtdoRegistros);
                mesaVirtualPastaFormulario.setData(mesaVirtualPastaVO);
                mesaVirtualGavetaFormulario.getChildren().add(mesaVirtualPastaFormulario);
            });
            // Sums the counts already stored on the children, so it must run after the folder loop
            // has filled them.
            mesaVirtualGavetaVO.setQuantidade(mesaVirtualGavetaFormulario.getChildren().stream().mapToInt(p -> p.getData().getQuantidade()).sum());
            mesaVirtualGavetaFormulario.setData(mesaVirtualGavetaVO);
            formularioListagem.getRetorno().add(mesaVirtualGavetaFormulario);
        });
        return formularioListagem;
    }

    /**
     * Monta a gaveta "Todos", exibida acima das gavetas de processos, com a sua pasta "Todos" e a quantidade de processos dessa pasta.
     */
    private MesaVirtualGavetaFormulario recuperarGavetaTodos(final HttpServletRequest request) {

        // The connection is opened and closed inside this method, independent of the caller's
        // connection.
        var mesaVirtualGavetaFormulario = new MesaVirtualGavetaFormulario();
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            final var mesaVirtualDAO = new MesaVirtualDAO(conexao);

            var gaveta = mesaVirtualDAO.buscarGavetaPorId(MesaVirtualConstant.ID_MESA_VIRTUAL_GAVETA_TODOS);
            var mesaVirtualGavetaVO = new MesaVirtualGavetaVO(gaveta);

            var mesaVirtualPastaFormulario = new MesaVirtualPastaFormulario();
            var pasta = mesaVirtualDAO.buscarPastaPorId(MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS);
            var mesaVirtualPastaVO = new MesaVirtualPastaVO(pasta);
            var quantidadeProcessos = new ProcessoControlador(this.sessaoJwt).buscarQuantidadeProcessosPorPasta(
                    MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS, request);
            mesaVirtualPastaVO.setQuantidade(quantidadeProcessos);

            mesaVirtualPastaFormulario.setData(mesaVirtualPastaVO);
            mesaVirtualGavetaFormulario.getChildren().add(mesaVirtualPastaFormulario);

            mesaVirtualGavetaVO.setQuantidade(quantidadeProcessos);
            mesaVirtualGavetaFormulario.setData(mesaVirtualGavetaVO);

        }

        return mesaVirtualGavetaFormulario;
    }

    /**
     * Recupera informações das permissões do usuario necessárias para realizar a listagem
     */
    private MesaVirtualPermissoesVO recuperarPermissoesUsuario(final Conexao conexao, final HttpServletRequest request) {

        // The parameter row is read with the client id of the PARAMETRO table, not the drawer
        // table.
        var idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        var parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
        // The user's authority level comes from the request and is combined with the
        // suplente-access parameter into the permissions object that later decides administrator
        // and responsible-only behaviour.
        var papelUsuario = new PermissaoControlador(this.sessaoJwt).verificarNivelAutoridadeUsuario(request);
        return MesaVirtualPermissoesVO.builder()
                .permiteAcessoSuplente(parametro.getPermiteAcessoSuplenteMesaVirtual())
                .papelUsuario(papelUsuario)
                .build();
    }

    /**
     * Administrators get the input back unchanged, possibly null. For others, a null or empty
     * request means all of the user's own locations; otherwise the result is the intersection,
     * keeping the requested order. For example, requested [A, C] with user locations [A, B] gives
     * [A]. If the user-location query returns null, the filter drops every id.
     */
    private List<UUID> listarLocaisTramitacaoResponsavelOuSuplente(
            List<UUID> idsLocalTramitacao,
            final Conexao conexao,
            final boolean usuarioEhAdministrador,
            final boolean somenteResponsavel) {
        if (!usuarioEhAdministrador) {
            // The session CPF resolves the person whose codPessoa identifies the user in the
            // location table; the somenteResponsavel flag decides whether substitute roles count.
            PessoaScpModel pessoaScp = new ComumControlador().getPessoaScpPorCpf(this.sessaoJwt.getCpf(), this.sessaoJwt);
            var idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
            var idsLocalTramitacaoUsuario = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(
                    idClienteLocalTramitacao,
                    pessoaScp.getCodPessoa(),
                    somenteResponsavel);
            if (idsLocalTramitacao == null || idsLocalTramitacao.isEmpty()) {
                idsLocalTramitacao = idsLocalTramitacaoUsuario;
            } else {
                idsLocalTramitacao = idsLocalTramitacao.stream()
                        .filter(id -> idsLocalTramitacaoUsuario != null && idsLocalTramitacaoUsuario.contains(id))
                        .collect(Collectors.toList());
            }
        }
        return idsLocalTramitacao;
    }

    /**
     * Paged counterpart of adicionarGavetasNoFormulario. Folders are fetched with the text filter,
     * and counts always come from documents, whatever the drawer type. Drawer totals are the sums
     * of their folders' counts.
     */
    private MesaVirtualGavetaListagemPaginadaFormulario adicionarGavetasNoFormularioPaginado(
            final MesaVirtualGavetaListagemPaginadaFormulario formulario, final Pagina<MesaVirtualGavetaModel> gavetas, final Conexao conexao,
            final String filter) {

        gavetas.getRegistros().stream().forEach(g -> {
            var mesaVirtualGavetaVO = new MesaVirtualGavetaVO(g);
            mesaVirtualGavetaVO.setPastas(new ArrayList<>());
            List<MesaVirtualPastaModel> mesaVirtualPastaList = new MesaVirtualDAO(conexao).listarPastaDocumentoPorIdGaveta(g.getIdMesaVirtualGaveta(),
                    filter);
            mesaVirtualPastaList.stream().forEach(p -> {
                Integer qtdoRegistros = new DocumentoDAO(conexao).quantidadeDocumentosPorPasta(p.getIdMesaVirtualPasta());
                var mesaVirtualPastaVO = new MesaVirtualPastaVO(p);
                mesaVirtualPastaVO.setQuantidade(qtdoRegistros);
                mesaVirtualGavetaVO.getPastas().add(mesaVirtualPastaVO);
            });
            mesaVirtualGavetaVO.setQuantidade(mesaVirtualGavetaVO.getPastas().stream().mapToInt(p -> p.getQuantidade()).sum());
            formulario.getData().add(mesaVirtualGavetaVO);
            // The total is set inside the loop to the same page total each time, so it is written
            // only when the page has at least one drawer.
            formulario.setTotalCount(gavetas.getQuantidadeTotal());
        });
        return formulario;
    }

    /**
     * Opens its own connection, loads the folder by id and returns the creator of the drawer that
     * contains it.
     */
    public UUID getIdUsuarioCriadorGavetaPorIdPasta(final UUID idMesaVirtualPasta) {
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            var pastaModel = new MesaVirtualDAO(conexao).buscarPastaPorId(idMesaVirtualPasta);
            return pastaModel.getMesaVirtualGaveta().getIdUsuarioCriador();
        }

    }

    /**
     * True when at least one location id remains after narrowing, or unconditionally for
     * administrators.
     */
    private boolean usuarioTemPermissaoEmPeloMenosUmLocal(List<UUID> idsLocalTramitacao, final boolean administrador) {
        return ((idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty()) || administrador);
    }

    /**
     * The session is supplied through the constructor and kept final, so one controller instance
     * serves a single session context.
     */
    public MesaVirtualGavetaControlador(final TramitacaoProcessoSessaoJwt sessaoJwt) {
        super();
        this.sessaoJwt = sessaoJwt;
    }

}
