package br.com.seltebex.tramitacaoprocesso.controller.processo;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.ArquivoPublicoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import jakarta.servlet.http.HttpServletRequest;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Buscar Ocorrencia para edição
     * @param idProcesso
     */
    public ProcessoOcorrenciaFormulario buscarOcorrenciaVigenteParaEdicao(UUID idProcesso) {

        UUID idClienteParametro = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        ProcessoOcorrenciaFormulario formulario = new ProcessoOcorrenciaFormulario();
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);
            if (ocorrencia == null) {
                return formulario;
            }
            PessoaFormulario pessoaLogada = new PessoaControlador(this.sessaoJwt).buscarPorCpf(this.sessaoJwt.getCpf(), null);
            if(pessoaLogada == null) {
                return null;
            }
            //Não pode editar ocorrencia confirmado recebimento
            else if (ocorrencia.getDataAceiteEletronico() != null) {
                formulario.getEsMensagens().adicionarNovoAviso("Edição não permitida, destinatário confirmou o recebimento");
                return formulario;
            }
            // Não é possivel editar ocorrencia de requerente web
            else if(ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d")) ) {
                formulario.getEsMensagens().adicionarNovoAviso("Edição não permitida, ocorrência é de um requerente web");
                return formulario;
            }
            //Não é possivel editar a primeira ocorrencia do processo
            else if(ocorrencia.getCodigo().intValue() == 1) {
                formulario.getEsMensagens().adicionarNovoAviso("Edição não permitida, primeira ocorrência do processo");
                return formulario;
            }
            else {

                List<Integer> codigos = new ArrayList<>();
                Integer codOcorrenciaAnterior = ocorrencia.getCodigo().intValue() - 1;
                ProcessoOcorrenciaModel ocorrenciaAnterior = processoDao.buscarProcessoOcorrenciaProIdProcessoECodigo(idProcesso, codOcorrenciaAnterior);
                if(ocorrenciaAnterior.getLocalTramitacao() != null) {
                    List<LocalTramitacaoPessoaModel> pessoas = ocorrenciaAnterior.getLocalTramitacao().getPessoas();
                    codigos = pessoas.stream()
                            .map(p -> p.getPessoa().getCodigo())
                            .distinct()
                            .collect(Collectors.toList());
                }

                if (SimNao.S.equals(pessoaLogada.getPessoa().getSupervisor()) || codigos.contains(pessoaLogada.getPessoa().getCodigo())) {
                    ProcessoOcorrenciaVO retorno = new ProcessoOcorrenciaVO(ocorrencia);
                    List<AnexoVO> anexos = new ArrayList<AnexoVO>();
                    List<ProcessoAnexoModel> anexoList =  new ProcessoDAO(conexao).listarAnexoPorIdProcessoEIdProcessoOcorrencia(idProcesso,ocorrencia.getIdProcessoOcorrencia());

                    if(anexoList  != null) {
                        anexoList.stream().forEach(a -> {
                            //Se a lista de assinaturas do anexo não for nula quer dizer que o anexo está assinado
                            if(a.getAssinaturas()
                                    !=null
                                    && !a.getAssinaturas()
                                    .isEmpty()){
                                //Adiciona um anexo para cada assinatura, com o diretorio de arquivos do parametro do cliente
                                a.getAssinaturas()
                                        .forEach(as ->anexos
                                                .add(new AnexoVO(a,as,parametro
                                                        .getDiretorioArquivo(),null,null)));
                            }else {
                                //Sem assinaturas o anexo não está assinado, portanto é adicionado sem assinatura.
                                anexos.add(new AnexoVO(a,null,parametro
                                        .getDiretorioArquivo(),null,null));
                            }
                        });
                        retorno.setAnexos(anexos);
                    }
                    retorno.setNomeUsuarioCriador(new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador()));
                    retorno.setNomeUsuarioAtualizador(new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioAtualizador()));
                    formulario.setRetorno(retorno);
                }
                else {
                    formulario.getEsMensagens().adicionarNovoAviso("O usuário logado não é o supervisor, responsável ou suplente.");
                }
            }

        }
        return formulario;
    }
    /**
     * Excluir Processo Ocorrencia
     * @param idOcorrencia
     * @param motivo
     * @return
     */
    public EsMensagens excluirOcorrencia(UUID idOcorrencia, String motivo, Boolean exibirMotivoParaRequerenteExterno) {

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            EsMensagens esMensagens = new EsMensagens();
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarProcessoOcorrenciaPorIdProcessoOcorrencia(idOcorrencia);
            UUID idProcesso = ocorrencia.getProcesso().getIdProcesso();
            try {
                conexao.beginTransaction();

                //Deletando anexo (s) vinculado a ocorrencia
                List<ProcessoAnexoAssinaturaModel> anexoAssinaturas = processoDao.listarProcessoAnexoAssinaturaPorIdProcessoOcorrencia(ocorrencia.getIdProcessoOcorrencia());
                anexoAssinaturas.stream().forEach(aa -> processoDao.excluir(aa));

                List<ProcessoAnexoModel> anexos =  processoDao.listarAnexoPorIdProcessoEIdProcessoOcorrencia(idProcesso,ocorrencia.getIdProcessoOcorrencia());
                anexos.stream().forEach(a -> {
                    a.setAssinaturas(null);
                    processoDao.excluir(a);
                });

                //Excluindo documento da ocorrencia e atualizando o status para excluído (soft delete)
                ocorrencia.setDocumento(null);
                ocorrencia.setDescricao(motivo);
                ocorrencia.setSituacao(SituacaoProcesso.EXCLUIDO);
                ocorrencia.setVigente(false);
                ocorrencia.setExibirMotivo(exibirMotivoParaRequerenteExterno);
                processoDao.gravar(ocorrencia);

                ProcessoOcorrenciaModel ocorrenciaAnterior = processoDao.buscarProcessoOcorrenciaAnteriorProIdProcessoECodigoDiferenteDeOcorrenciaExtra(idProcesso,ocorrencia.getCodigo());
                ProcessoModel processo = ocorrenciaAnterior.getProcesso();
                processo.setSituacao(ocorrenciaAnterior.getSituacao());
                processo.setEtapaProcesso(ocorrenciaAnterior.getEtapaProcesso());
                processoDao.gravar(processo);

                ocorrenciaAnterior.setVigente(true);
                processoDao.gravar(ocorrenciaAnterior);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                e.printStackTrace();
                esMensagens.adicionarNovoErro("Ocorreu um erro inesperado");
            }

            return esMensagens;

        }
    }

    /**
     * Metodo que busca processos que estejam com 'situacao' Concluído ou Suspenso.
     * @param filter
     * @param orderby
     * @param take
     * @param skip
     * @return
     */
    public ArquivoPublicoFormularioListagem buscarProcessos(Integer skip, Integer take, String orderby, String filter) {
        ArquivoPublicoFormularioListagem formulario = new ArquivoPublicoFormularioListagem();
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
        Pagina<ProcessoModel> processos;
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            Integer numeroPaginaAtual = 1;
            if (take == null) {
                take = VariavelSistema.LINHAS_DA_TABELAS;
            }
            if (skip != null && skip > 0) {
                numeroPaginaAtual = skip / take + 1;
            }
            processos = processoDao.buscarProcessoConcluidoSuspenso(
                    idClienteProcesso, numeroPaginaAtual, take, orderby, filter
            );
        }
        formulario.setTotalCount(processos.getQuantidadeTotal());
        formulario.setData(buildConsultaProcessoVo(processos.getRegistros()));
        return formulario;
    }

    /**
     * Popula List ConsultaProcessoVO a partir de processos.
     * @param processos
     * @return
     */
    private List<br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO> buildConsultaProcessoVo(List<ProcessoModel> processos) {
        List<br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO> processosVo = new ArrayList<>();

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            if ( ! Objects.isNull(processos) && ! processos.isEmpty()) {
                processos.forEach(processo -> {
                    ProcessoRequerenteModel requerentePrincipal =
                            new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
                    processosVo.add(new br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO(processo, requerentePrincipal, null));
                });
            }
        }
        return processosVo;

    }

    /**
     * Voltando situação de um processo que estava concluido, cancelado ou suspenso.
     *
     * @param idProcesso
     * @param voltarOcorrenciaProcessoVO
     * @return
     */
    public EsMensagens voltarSituacao(UUID idProcesso, VoltarOcorrenciaProcessoVO voltarOcorrenciaProcessoVO) {
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);
        UUID idClientePessoa = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(idProcesso);
            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            } else if (!SituacaoProcesso.CONCLUIDO.equals(processo.getSituacao()) &&
                    !SituacaoProcesso.CANCELADO.equals(processo.getSituacao()) &&
                    !SituacaoProcesso.SUSPENSO.equals(processo.getSituacao())) {

                esMensagens.adicionarNovoErro("Processo em tramitação. Não é possível voltar a situação");
                return esMensagens;
            }

            List<ProcessoOcorrenciaModel> ocorrencias = processoDao.buscarProcessoOcorrenciaPorIdProcesso(idProcesso);
            ProcessoOcorrenciaModel ultimaOcorrencia = ocorrencias.stream()
                    .filter(o -> Boolean.TRUE.equals(o.getVigente()))
                    .findFirst()
                    .orElse(null);

            ProcessoOcorrenciaModel ocorrenciaAnterior = ocorrencias.stream()
                    .filter(o ->
                            !o.getSituacao().equals(SituacaoProcesso.CANCELADO) &&
                                    !o.getSituacao().equals(SituacaoProcesso.CONCLUIDO) &&
                                    !o.getSituacao().equals(SituacaoProcesso.SUSPENSO) &&
                                    !o.getOcorrenciaExtra()
                    )
                    .findFirst()
                    .orElse(null);

            conexao.beginTransaction();

            try {
                ultimaOcorrencia.setVigente(false);
                processoDao.gravar(ultimaOcorrencia);

                processo.setFinalizado(SimNao.N);
                processo.setIndeferido(SimNao.N);
                processo.setDataFinalizacao(null);
                processo.setDataPrevisaoEtapa(this.calcularDataPrevisaoTerminoEtapa(processo.getTipoProcesso().getIdTipoFluxoProcesso(), processo.getDataCriacao(), ocorrenciaAnterior.getEtapaProcesso()));
                processo.setSituacao(voltarOcorrenciaProcessoVO.getSituacao());
                EtapaProcessoModel etapa = new EtapaProcessoModel();
                etapa.setIdEtapaProcesso(voltarOcorrenciaProcessoVO.getIdEtapaProcesso());
                processo.setEtapaProcesso(etapa);
                processo = processoDao.gravar(processo);

                ProcessoOcorrenciaModel ocorrencia = new ProcessoOcorrenciaModel();

                PessoaDAO pessoaDao = new PessoaDAO(conexao);
                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, voltarOcorrenciaProcessoVO.getCodigoAutor());
                ocorrencia.setAutor(pessoa);
                voltarOcorrenciaProcessoVO.popularProcessoOcorrenciaModellAtravesDoFormulario(ocorrencia);
                ocorrencia.setCodigo(processoDao.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso).intValue() + 1);
                ocorrencia.setDescricao("SITUAÇÃO DO PROCESSO RETORNOU PARA " + voltarOcorrenciaProcessoVO.getSituacao().name());
                ocorrencia.setProcesso(processo);
                ocorrencia.setEtapaProcessoOrigem(ocorrenciaAnterior.getEtapaProcessoOrigem());
                ocorrencia.setSigilo(ocorrenciaAnterior.getSigilo());
                ocorrencia.setOcorrenciaInterna(ocorrenciaAnterior.getOcorrenciaInterna());
                ocorrencia.setDataOcorrencia(new Timestamp(System.currentTimeMillis()));
                ocorrencia.setOcorrenciaExtra(false);
                ocorrencia.setVigente(true);

                ocorrencia = processoDao.gravar(ocorrencia);

                if (!esMensagens.contemErro()) {
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoProcessamento();
                } else {
                    conexao.rollbackTransaction();
                }

            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;

    }

    /*
     * Administradores, supervisores ou pessoas do local de tramitação da ocorrência vigente
     */
    public boolean podeTramitar(UUID idProcesso, HttpServletRequest request) {

        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
        if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario) && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario)) {
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                PessoaVO pessoa = new PessoaControlador(this.sessaoJwt).buscarPessoaPorCpf(this.sessaoJwt.getCpf(), null);
                if (pessoa == null) {
                    return false;
                }

                List<Integer> codResponsaveis = new ArrayList<>();
                ProcessoOcorrenciaModel ocorrencia = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(idProcesso);
                if (ocorrencia != null && ocorrencia.getLocalTramitacao() != null && ocorrencia.getLocalTramitacao().getPessoas() != null) {
                    ocorrencia.getLocalTramitacao().getPessoas().stream()
                            .forEach(p -> codResponsaveis.add(p.getPessoa().getCodigo()));
                }

                if (SimNao.N.equals(pessoa.getSupervisor()) && !codResponsaveis.contains(pessoa.getCodigo())) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Menu de tramitação necessário atender um dos critérios:
     * 1) O papel do usuário tem que ser ADMINISTRADOR ou ADMINISTRADOR_SELTEBEX;
     * 2) Pessoa do usuário logado ser supervisor;
     * 3) Pessoa do usuário logado vinculada ao local de tramitação da ocorrência vigente;
     *
     * @param idProcesso
     * @return
     */
    public EsMensagens validaTramitacao(UUID idProcesso, HttpServletRequest request) {
        EsMensagens esMensagens = new EsMensagens();
        if(!podeTramitar(idProcesso, request)) {
            esMensagens.adicionarNovoAviso("O usuário logado não é o destinatário, responsável ou suplente.");
        }
        return esMensagens;
    }

    /**
     * Alterar nivelUrgencia de um processo.
     *
     * @param idProcesso
     * @param nivelUrgencia
     */
    public EsMensagens alterarNivelUrgencia(UUID idProcesso, NivelUrgencia nivelUrgencia, HttpServletRequest request) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        if (this.sessaoJwt.getIdUsuario() != null) {
            usuarioConexao = this.sessaoJwt;
        }else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        if(!podeTramitar(idProcesso, request)) {
            esMensagens.adicionarNovoErro("Usuário sem permissão para alterar nível de urgência.");
            return esMensagens;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(idProcesso);
            try {
                conexao.beginTransaction();

                ocorrencia.setNivelUrgencia(nivelUrgencia);
                ocorrencia = processoDao.gravar(ocorrencia);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro ao atualizar nível de  urgência");
            }

        }
        return esMensagens;
    }

}
