package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.ProcessoAgrupadoTipoFluxoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemVisualizaProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.tratamento.TrataData;

import jakarta.servlet.http.HttpServletRequest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public NivelUrgencia obterNivelUrgencia(UUID idProcesso) {
        UsuarioLogado usuarioConexao = null;
        if (sessaoJwt.getIdUsuario() != null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);

            if (ocorrencia == null || ocorrencia.getNivelUrgencia() == null) {
                return null;
            }
            return ocorrencia.getNivelUrgencia();
        }
    }

    public Boolean validaProcessoSigiloso(ProcessoModel processo, String cpfCnpjRequerente,
            PessoaVO pessoaLogada, NivelDeAutoridadePapel papelUsuarioLogado, Conexao conexao) {

        TipoFluxoProcessoModel tipoProcesso = processo.getTipoProcesso();

        if (tipoProcesso.getSigiloso().equals(SimNao.S)) {

            List<Integer> codResponsaveis = new ArrayList<>();
            boolean usuarioPodeVisualizar = false;

            List<ProcessoOcorrenciaModel> ocorrencias = new ProcessoDAO(conexao)
                    .buscarProcessoOcorrenciaPorIdProcesso(processo.getIdProcesso());
            ocorrencias.forEach(o -> {
                if(o.getLocalTramitacao() != null && o.getLocalTramitacao().getPessoas() != null){
                    o.getLocalTramitacao().getPessoas().stream().forEach(p -> {
                        if (QuemVisualizaProcessoSigiloso.TODOS_LOCAL.equals(tipoProcesso.getQuemVisualizaProcessoSigiloso())
                            || p.getTipo().getIdTipoPessoaTramitacao().equals(1)) {
                            codResponsaveis.add(p.getPessoa().getCodigo());
                        }
                    });
                }
            });

            if (QuemVisualizaProcessoSigiloso.ADMINISTRADOR.equals(tipoProcesso.getQuemVisualizaProcessoSigiloso())) {
                if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
                    usuarioPodeVisualizar = true;
                }
            }

            if (pessoaLogada != null) {
                if (codResponsaveis.contains(pessoaLogada.getCodigo())) {
                    usuarioPodeVisualizar = true;
                }
            }

            if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado)) {
                if (pessoaLogada == null || (!pessoaLogada.getCpfCnpj().equals(cpfCnpjRequerente)
                        && SimNao.N.equals(pessoaLogada.getSupervisor()) && SimNao.N.equals(pessoaLogada.getFiscal())
                        && !usuarioPodeVisualizar)) {
                    return false;
                }
            }
        }
        return true;
    }

    public Boolean validaSigiloParcialProcesso(List<ProcessoOcorrenciaModel> ocorrencias,
            ProcessoOcorrenciaModel ocorrenciaVigente, String cpfCnpjRequerente,
            PessoaVO pessoaLogada, NivelDeAutoridadePapel papelUsuarioLogada) {

        boolean usuarioPodeVisualizar = false;
        List<Integer> codResponsaveis = new ArrayList<>();
        boolean participouTramitacaoSigilosa = false;

        if (ocorrenciaVigente.getLocalTramitacao() != null && ocorrenciaVigente.getLocalTramitacao().getPessoas() != null) {
            ocorrenciaVigente.getLocalTramitacao().getPessoas().stream()
                    .forEach(p -> codResponsaveis.add(p.getPessoa().getCodigo()));
        }

        for (ProcessoOcorrenciaModel o : ocorrencias) {
            if (o.getIdUsuarioCriador().equals(sessaoJwt.getIdUsuario())) {
                participouTramitacaoSigilosa = true;
                break;
            }
        };

        if ((papelUsuarioLogada != null && papelUsuarioLogada.ordinal() >= NivelDeAutoridadePapel.ADMINISTRADOR.ordinal()) ||
                (pessoaLogada != null && codResponsaveis.contains(pessoaLogada.getCodigo())) ||
                participouTramitacaoSigilosa ||
                (pessoaLogada != null && pessoaLogada.getCpfCnpj().equals(cpfCnpjRequerente)) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getSupervisor())) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getFiscal()))) {
            usuarioPodeVisualizar = true;
        }

        return usuarioPodeVisualizar;
    }

    public boolean usuarioPodeVerSigiloParcial(ProcessoModel processoReferencia, PessoaVO pessoa, HttpServletRequest request) {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(processoReferencia.getIdProcesso());

            UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            if (Boolean.TRUE.equals(parametro.getPermiteSigiloParcial()) &&
                    Boolean.TRUE.equals(processo.getSigiloParcial())) {

                List<ProcessoOcorrenciaModel> ocorrencias = processo.getOcorrencias();
                ProcessoOcorrenciaModel vigente = ocorrencias.stream().filter(ProcessoOcorrenciaModel::getVigente)
                        .findFirst().orElse(null);

                if (vigente != null) {
                    ProcessoRequerenteModel principal = processo.getRequerentes().stream().filter(r -> r.getPrincipal() == SimNao.S)
                            .findFirst().orElse(null);
                    String cpfCnpj = principal != null ? principal.getCpfCnpj() : null;

                    PermissaoControlador permissoesControlador = new PermissaoControlador(sessaoJwt);
                    NivelDeAutoridadePapel papel = permissoesControlador.verificarNivelAutoridadeUsuario(request);

                    if (Boolean.TRUE.equals(validaSigiloParcialProcesso(ocorrencias, vigente, cpfCnpj, pessoa, papel))) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public Boolean validaSigiloDadosRequerente(List<ProcessoOcorrenciaModel> ocorrencias,
            ProcessoOcorrenciaModel ocorrenciaVigente, String cpfCnpjRequerente,
            PessoaVO pessoaLogada, NivelDeAutoridadePapel papelUsuarioLogada) {

        boolean usuarioPodeVisualizar = false;
        List<Integer> codResponsaveis = new ArrayList<>();
        boolean participouTramitacao = false;

        if (ocorrenciaVigente != null && ocorrenciaVigente.getLocalTramitacao() != null &&
                ocorrenciaVigente.getLocalTramitacao().getPessoas() != null) {
            ocorrenciaVigente.getLocalTramitacao().getPessoas().stream()
                    .forEach(p -> codResponsaveis.add(p.getPessoa().getCodigo()));
        }

        final UUID idUsuarioSessaoJwt = sessaoJwt.getIdUsuario();

        for (ProcessoOcorrenciaModel o : ocorrencias) {
            if (o.getIdUsuarioCriador().equals(idUsuarioSessaoJwt)) {
                participouTramitacao = true;
                break;
            }
        }

        if ((papelUsuarioLogada != null && papelUsuarioLogada.ordinal() >= NivelDeAutoridadePapel.ADMINISTRADOR.ordinal()) ||
                (pessoaLogada != null && codResponsaveis.contains(pessoaLogada.getCodigo())) ||
                participouTramitacao ||
                (pessoaLogada != null && pessoaLogada.getCpfCnpj().equals(cpfCnpjRequerente)) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getSupervisor())) ||
                (pessoaLogada != null && SimNao.S.equals(pessoaLogada.getFiscal()))) {
            usuarioPodeVisualizar = true;
        }
        return usuarioPodeVisualizar;
    }

    public EsMensagens adicionarRequerente(UUID idProcesso, RequerenteVO requerenteVO, UUID idCliente) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        UUID idClienteProcesso = null;

        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            ProcessoRequerenteModel requerente = requerenteVO.popularProcessoRequerenteModelAtravesDoFormulario(new ProcessoRequerenteModel());
            requerente.setProcesso(processo);

            conexao.beginTransaction();
            try {
                CidadeIbgeModel cidade = new CidadeIbgeDAO(conexao).buscarCidadesPorCodigoIbge(requerente.getCidade().getCodigoIbge());
                requerente.setCidade(cidade);

                requerente = new ProcessoRequerenteDAO(conexao).gravar(requerente);
                new PessoaControlador(sessaoJwt).cadastrarRequerente(requerente, idCliente);

                if (!esMensagens.contemErro()) {
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoInsercao();
                } else {
                    conexao.rollbackTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao adicionar novo requerente");
            }
        }
        return esMensagens;
    }

    public EsMensagens removerRequerente(UUID idProcesso, String cpfCnpj, UUID idCliente) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        UUID idClienteProcesso = null;

        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoRequerenteDAO processoRequerenteDao = new ProcessoRequerenteDAO(conexao);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);

            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            ProcessoRequerenteModel processoRequerente = processoRequerenteDao.buscarProcessoRequerentePorIdProcessoECpfCnpj(idProcesso, cpfCnpj);
            if (processoRequerente == null) {
                esMensagens.adicionarNovoErro("Requerente não encontrado.");
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                processoRequerenteDao.excluir(processoRequerente);
                if (!esMensagens.contemErro()) {
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoExclusao();
                } else {
                    conexao.rollbackTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao excluir requerente");
            }
        }
        return esMensagens;
    }

    private List<RequerenteVO> carregarRequerentesAdicionais(List<ProcessoRequerenteModel> processoRequerenteList) {
        return processoRequerenteList.stream().map(pr -> new RequerenteVO(pr)).collect(Collectors.toList());
    }

    public Integer buscarQuantidadeProcessosPorPasta(UUID idMesaVirtualPasta, HttpServletRequest request) {
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);

        PermissaoControlador permissoesControlador = new PermissaoControlador(sessaoJwt);

        NivelDeAutoridadePapel papelUsuario = permissoesControlador.verificarNivelAutoridadeUsuario(request);

        boolean ehAdministradorEqp = false;
        if (NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
            ehAdministradorEqp = true;
        }

        PessoaVO pessoa = null;
        if (!ehAdministradorEqp) {
            pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        }

        if ((pessoa != null && SimNao.S.equals(pessoa.getTramitar())) || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)
                || NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)) {
            Integer codigoPessoaLogada = pessoa != null ? pessoa.getCodigo() : null;
            String cpfCnpjPessoaLogada = pessoa != null ? pessoa.getCpfCnpj() : null;
            boolean supervisorOuFiscal = pessoa != null ? (SimNao.S.equals(pessoa.getSupervisor()) || SimNao.S.equals(pessoa.getFiscal())) : false;

            try (Conexao conexao = new Conexao(sessaoJwt)) {
                Integer count = new ProcessoDAO(conexao).quantidadeProcessosPorPasta(idClienteProcesso, idMesaVirtualPasta,
                        papelUsuario, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisorOuFiscal,
                        sessaoJwt.getIdUsuario());
                return count;
            }
        }

        return null;
    }

    private Timestamp calcularDataPrevisaoTerminoEtapa(UUID idTipoFluxoProcesso, Timestamp dataCriacaoProcesso,
            EtapaProcessoModel etapaAtual) {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao)
                    .listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

            Integer diasProFimEtapa = etapas.stream().mapToInt(etapa -> {
                return etapaAtual.getSequencia().intValue() <= etapa.getSequencia().intValue()
                        ? etapa.getTempoMaximo().intValue() : 0;
            }).sum();

            return new Timestamp(TrataData.adicionarDiasToDate(dataCriacaoProcesso, diasProFimEtapa).getTime());
        }
    }

    public String insereAtuenticacao(ProcessoModel processo, String controle, UUID idCliente) {
        UsuarioLogado usuarioConexao = null;
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            conexao.beginTransaction();
            try {
                String numeroProcesso = processo.getCodigo() + "/" + processo.getExercicio();
                processo.setCodigoAutenticacao(getCodigoAutenticacao(numeroProcesso, controle, new Date()));

                processo = processoDao.gravar(processo);
                conexao.commitTransaction();
                return processo.getCodigoAutenticacao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                return null;
            }
        }
    }

    public String getCodigoAutenticacao(String numeroProcesso, String controle, Date data) {
        String chave = "2MT539QERBU7PASFG8HJZ4XCV";
        String palavraUnica = null;
        String codigoAutenticacao = "";
        int j = 0;
        int resto = 0;
        int tamanho = 0;

        palavraUnica = numeroProcesso + controle + new SimpleDateFormat("dd/MM/yyyy-hh:mm:ss").format(data);

        tamanho = palavraUnica.length();

        resto = (int) (tamanho % 2);
        if (resto != 0) {
            palavraUnica = palavraUnica + "W";
        }

        tamanho = (int) palavraUnica.length() / 2;

        for (int i = 1; i <= tamanho; i++) {
            char letra = palavraUnica.charAt((i * 2) - 2);
            j = (int) letra;
            letra = palavraUnica.charAt((i * 2) - 1);
            j = j + (int) letra;

            resto = (int) (j % chave.length());
            if (resto == 0) {
                resto++;
            }
            codigoAutenticacao += chave.charAt(resto - 1);

        }

        return codigoAutenticacao;
    }

    private List<ProcessoAgrupadoTipoFluxoVO> buscarProcessoAgrupadoTipoFluxoPorCpfCnpjEIdTipoFluxo(
            String cpfCnpj, String idTipoFluxo, Conexao conexao) {

        List<ProcessoAgrupadoTipoFluxoVO> listProcessoAgrupadoTipoFluxo = new ArrayList<>();

        for (Object retorno : new ProcessoDAO(conexao).buscarProcessoAbertoPorCpfCnpjEIdTipoFluxo(cpfCnpj, idTipoFluxo)) {
            Object[] vetor = (Object[]) retorno;
            Integer codigo = vetor[0] != null ? Integer.parseInt(vetor[0].toString()) : null;
            Integer exercicio = vetor[1] != null ? Integer.parseInt(vetor[1].toString()) : null;
            String situacao = vetor[2] != null ? vetor[2].toString() : null;

            listProcessoAgrupadoTipoFluxo.add(new ProcessoAgrupadoTipoFluxoVO(codigo, exercicio, situacao));
        }

        return listProcessoAgrupadoTipoFluxo;
    }

}
